/*
 * Deletes a song after the user confirms in the dialog. It removes the file from disk and drops
 * the entry at the listener's row position from both the activity's file list and the adapter's
 * name list, then updates the RecyclerView and switches between the list and the empty layout.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import android.content.DialogInterface;
import android.view.View;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ItemLongClickListener listener;

    DeleteConfirmListener(ItemLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The file is deleted only if it still exists, but both lists lose the entry either way,
        // so the list shown always matches the lists behind it.
        if (listener.adapter.activity.songFiles.get(listener.position).exists()) {
            listener.adapter.activity.songFiles.get(listener.position).delete();
        }
        // Both lists are cut at the same index because loadSavedSongs fills them side by side.
        listener.adapter.activity.songFiles.remove(listener.position);
        listener.adapter.names.remove(listener.position);
        listener.adapter.notifyItemRemoved(listener.position);
        // Rebinding the rows from this position onward gives each shifted row a listener with its
        // new index.
        listener.adapter.notifyItemRangeChanged(listener.position, listener.adapter.names.size());
        if (listener.adapter.names.size() != 0) {
            listener.adapter.activity.songList.setVisibility(View.VISIBLE);
            listener.adapter.activity.emptyLayout.setVisibility(View.GONE);
            return;
        }
        listener.adapter.activity.songList.setVisibility(View.GONE);
        listener.adapter.activity.emptyLayout.setVisibility(View.VISIBLE);
    }
}
