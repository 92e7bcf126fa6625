/*
 * Lists categories as cards that show a name over a gradient background, chosen by each category's
 * gradient id. Both lists are filled from the constructor argument: categories drives what is
 * counted and displayed, and allCategories keeps the full set. Taps on a category that has a
 * catalog id go to itemClickListener with the current position and that Category.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvabex.cpbackgroundchanger.R;

import java.util.ArrayList;

public final class CategoryAdapter extends RecyclerView.Adapter
{
    private final Context context;
    /**
     * Both lists are public and final, so callers change their contents instead of replacing them,
     * and must notify the adapter after changing categories.
     */
    public final ArrayList<Category> allCategories = new ArrayList<>();
    public final ArrayList<Category> categories = new ArrayList<>();
    public ItemClickListener itemClickListener;
    /**
     * Holds the caller's list directly; getGradient_id values index into it.
     */
    private ArrayList<GradientDrawable> gradients = new ArrayList<>();
    
    public CategoryAdapter(Context context, ArrayList<Category> list, ArrayList<GradientDrawable> gradients)
    {
        this.allCategories.addAll(list);
        this.categories.addAll(allCategories);
        this.gradients = gradients;
        this.context = context;
    }

    @Override
    public final int getItemCount()
    {
        return this.categories.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        CategoryHolder categoryHolder = (CategoryHolder) viewHolder;
        try
        {
            final Category category = categories.get(position);
            categoryHolder.categoryName.setText(category.getName());
            // gradient_id is a list index, so 2 selects the third drawable. An id outside
            // 0..size-1 throws, and the catch below prints it and skips the rest of this bind,
            // including the click listener.
            final int catIndex = category.getGradient_id();

            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                categoryHolder.layout.setBackgroundDrawable(gradients.get(catIndex));
            }
            else
            {
                categoryHolder.layout.setBackground(gradients.get(catIndex));
            }

            /**
             * Set Listener
             */
            categoryHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View view)
                {
                    // -1 means the holder is no longer bound to a position; categories without a
                    // catalog id cannot be clicked.
                    if (categoryHolder.getAdapterPosition() == RecyclerView.NO_POSITION || category.getCatalogId() == null)
                    {
                        return;
                    }
                    if (itemClickListener != null)
                    {
                        // The Category is read again at the click-time position rather than taken
                        // from bind time, so it matches the list as it is now.
                        itemClickListener.onItemClick(categoryHolder.getAdapterPosition(), categories.get(categoryHolder.getAdapterPosition()));
                    }
                }
            });
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_category, parent, false);
        return new CategoryHolder(view);
    }

    /**
     * Holds the name text, the background layout and the icon view of a card_category row.
     */
    final class CategoryHolder extends RecyclerView.ViewHolder
    {
        private final TextView categoryName;
        private final ImageView icon;
        private final RelativeLayout layout;

        public CategoryHolder(View itemView)
        {
            super(itemView);
            categoryName = (TextView) itemView.findViewById(R.id.categoryName);
            layout = (RelativeLayout) itemView.findViewById(R.id.layCategory);
            icon = (ImageView) itemView.findViewById(android.support.v4.R.id.icon);
        }
    }
}
