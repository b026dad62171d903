/*
 * On a long press of a grid item, asks the user to confirm deletion. Yes hands the adapter and
 * captured position to ConfirmDeleteListener, while No or cancelling only dismisses the dialog.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class VideoItemLongClickListener implements View.OnLongClickListener {
    final SaveVideoActivity.VideoAdapter adapter;
    /**
     * Row position captured at bind time, which ConfirmDeleteListener reads through this listener.
     */
    final int position;

    VideoItemLongClickListener(SaveVideoActivity.VideoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.activity);
        builder.setTitle("Alert !!");
        builder.setMessage("Are you sure you want to delete?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new ConfirmDeleteListener(this));
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
        // Returning false reports the long click as not consumed.
        return false;
    }
}
