/*
 * Handles a long press on a song row by showing a cancellable Yes/No dialog. Yes passes this
 * listener, with its adapter and row position, to DeleteConfirmListener; No does nothing.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {
    final SaveMusicActivity.SongListAdapter adapter;
    /**
     * This is the row index captured when the row was bound. DeleteConfirmListener uses it to
     * index both the file list and the name list.
     */
    final int position;

    ItemLongClickListener(SaveMusicActivity.SongListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DeleteConfirmListener(ItemLongClickListener.this));
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
        // Returning false leaves the long press unconsumed for the view's own touch handling.
        return false;
    }
}
