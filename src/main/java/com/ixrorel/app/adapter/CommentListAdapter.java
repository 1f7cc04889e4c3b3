/*
 * Shows top-level comments, each rendered by a custom comment item view instead of an inflated
 * layout. Every view gets the shared comment function controller once, when its holder is created.
 * On each bind the comment bean is stamped with its current list position and marked as a parent
 * before the view receives it, so the view and controller can locate it.
 */
package com.ixrorel.app.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.controller.CommentFunctionController;
import com.ixrorel.app.library.BaseAdapter;
import com.ixrorel.app.view.comment.CommentParentItemView;

public class CommentListAdapter extends BaseAdapter<CommentBean, CommentListAdapter.ViewHolder> {

    private CommentFunctionController commentFunctionController;

    public CommentListAdapter(CommentFunctionController commentFunctionController) {
        this.commentFunctionController = commentFunctionController;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = new CommentParentItemView(parent.getContext());
        // Views built in code have no layout params; without these the row would not span the
        // list's width.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(ViewHolder holder, int position) {
        // The bean is rewritten on every bind, so after items move the stored position is correct
        // again once the row is rebound.
        getItem(position).setPosition(position);
        getItem(position).setParent(true);
        holder.commentItemView.setCommentBean(getItem(position));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private CommentParentItemView commentItemView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            commentItemView = (CommentParentItemView) itemView;
            // Set once per holder; recycled views keep the same controller when rebound to other
            // comments.
            commentItemView.setCommentFunctionController(commentFunctionController);
        }
    }
}
