/*
 * Handles the Yes button of the delete dialog. It deletes the saved video at the long-pressed
 * position from disk and from the activity's lists, updates the grid, and then shows either the
 * list or the empty layout.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import android.content.DialogInterface;
import android.view.View;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final VideoItemLongClickListener listener;

    ConfirmDeleteListener(VideoItemLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The file is deleted only if it still exists, but the list entries below are removed
        // either way.
        if (listener.adapter.activity.videoFiles.get(listener.position).exists()) {
            listener.adapter.activity.videoFiles.get(listener.position).delete();
        }
        listener.adapter.activity.videoFiles.remove(listener.position);
        // names is the same list object as the activity's videoNames, so this one removal also
        // shrinks the videoNames list checked below.
        listener.adapter.names.remove(listener.position);
        listener.adapter.notifyItemRemoved(listener.position);
        // Rebinds the rows from the removed position onward so their listeners capture their new,
        // shifted positions.
        listener.adapter.notifyItemRangeChanged(listener.position, listener.adapter.names.size());
        if (listener.adapter.activity.videoNames.size() != 0) {
            listener.adapter.activity.recyclerView.setVisibility(View.VISIBLE);
            listener.adapter.activity.emptyLayout.setVisibility(View.GONE);
        } else {
            listener.adapter.activity.recyclerView.setVisibility(View.GONE);
            listener.adapter.activity.emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
