/*
 * RecyclerView for a two-level list: groups that open and close on a tap, each showing its
 * children below it while open. ExpandableAdapter flattens the open groups into rows; subclasses
 * give the group and child counts, create the two kinds of holders and bind them, calling the
 * super binds, which wire the group's open/close tap and the child's tap to childClickListener.
 * GroupViewHolder is a ready group row (template_expandable_group_item) with a title in textView.
 */
package com.talvabex.cpbackgroundchanger.ui.template;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvabex.cpbackgroundchanger.R;

public class ExpandableRecyclerView extends RecyclerView {

    public ExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnChildItemClickListener {
        void onChildItemClick(int groupPosition, int childPosition);
    }

    /**
     * A group row: its title in textView and a sign that tells whether the group is open.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        private final TextView indicator;

        public GroupViewHolder(Context context) {
            super(inflateGroupRow(context));
            textView = (TextView) itemView.findViewById(R.id.expandableGroupTitle);
            indicator = (TextView) itemView.findViewById(R.id.expandableGroupIndicator);
        }

        private static View inflateGroupRow(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.template_expandable_group_item, null, false);
            // Inflated without a parent, so the row's layout parameters are set here.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }

        void setExpanded(boolean expanded) {
            indicator.setText(expanded ? R.string.screens_group_collapse : R.string.screens_group_expand);
        }
    }

    public abstract static class ExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_GROUP = 0;
        private static final int TYPE_CHILD = 1;
        public OnChildItemClickListener childClickListener;
        /**
         * The open groups, by group position; all start closed.
         */
        private final SparseBooleanArray expanded = new SparseBooleanArray();

        public abstract int getGroupCount();

        public abstract int getChildItemCount(int groupPosition);

        protected abstract RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent);

        protected abstract RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent);

        /**
         * Marks the group open or closed on its holder and makes a tap on the row toggle it.
         */
        public void onBindGroupViewHolder(final RecyclerView.ViewHolder holder, int groupPosition) {
            if (holder instanceof GroupViewHolder) {
                ((GroupViewHolder) holder).setExpanded(expanded.get(groupPosition));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        toggleGroup(locate(position)[0], position);
                    }
                }
            });
        }

        /**
         * Sends a tap on the row to childClickListener with the row's group and child positions.
         */
        public void onBindChildViewHolder(final RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (childClickListener != null && position != RecyclerView.NO_POSITION) {
                        int[] at = locate(position);
                        childClickListener.onChildItemClick(at[0], at[1]);
                    }
                }
            });
        }

        /**
         * Opens a closed group, inserting its children after its row, or closes an open one.
         */
        private void toggleGroup(int groupPosition, int position) {
            int children = getChildItemCount(groupPosition);
            if (expanded.get(groupPosition)) {
                expanded.delete(groupPosition);
                notifyItemRangeRemoved(position + 1, children);
            } else {
                expanded.put(groupPosition, true);
                notifyItemRangeInserted(position + 1, children);
            }
            notifyItemChanged(position);
        }

        /**
         * The group and child position of a row; the child position is -1 for a group's own row.
         * For example, with group 0 open and holding 3 children, row 4 is group 1's row.
         */
        private int[] locate(int position) {
            int row = 0;
            for (int group = 0; group < getGroupCount(); group++) {
                if (row == position) {
                    return new int[]{group, -1};
                }
                row++;
                if (expanded.get(group)) {
                    int children = getChildItemCount(group);
                    if (position < row + children) {
                        return new int[]{group, position - row};
                    }
                    row += children;
                }
            }
            return new int[]{-1, -1};
        }

        @Override
        public int getItemCount() {
            int count = 0;
            for (int group = 0; group < getGroupCount(); group++) {
                count++;
                if (expanded.get(group)) {
                    count += getChildItemCount(group);
                }
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent) : onCreateChildViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int[] at = locate(position);
            if (at[1] < 0) {
                onBindGroupViewHolder(holder, at[0]);
            } else {
                onBindChildViewHolder(holder, at[0], at[1]);
            }
        }
    }
}
