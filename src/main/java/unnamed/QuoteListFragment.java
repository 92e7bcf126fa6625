/*
 * Lets the user pick a sample quote and returns it to the calling activity. When the view is
 * created it parses "quote.json" into QuoteCategory groups held in quoteByCatList. The inner
 * adapter reads that list for group titles and child rows of an expandable list. Tapping a child
 * puts that quote into a result Intent under EXTRA_SELECTED_QUOTE and finishes the host activity,
 * so the caller receives it as its activity result.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvabex.cpbackgroundchanger.R;
import com.talvabex.cpbackgroundchanger.ui.activity.BackgroundActivity;
import com.talvabex.cpbackgroundchanger.ui.template.ExpandableRecyclerView;

import java.util.ArrayList;

public final class QuoteListFragment extends BaseFragment {

    /**
     * Key under which the chosen quote string travels in the result Intent.
     */
    public static final String EXTRA_SELECTED_QUOTE = "selected_quote";
    final ArrayList<String> quoteList = new ArrayList();
    /**
     * Shared by the adapter and the click listener; the group and child positions they receive
     * index straight into this list.
     */
    final ArrayList<QuoteCategory> quoteByCatList = new ArrayList();
    private RecyclerView listAllTemplate;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setToolbarTitle( "Sample Wishes" );
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the returned view is added by the
        // fragment framework.
        View view = inflater.inflate( R.layout.template_fragment_template_list, container, false );
        // Kept so onViewCreated can set the layout manager and adapter on it.
        listAllTemplate = (RecyclerView) view.findViewById( R.id.listAllTemplate );

        return view;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated( view, savedInstanceState );

        LinearLayoutManager layoutMgr = new LinearLayoutManager( getActivity() );
        listAllTemplate.setLayoutManager( layoutMgr );

        String quoteJson;
        QuoteResponse quoteResponse;
        Gson gson = new Gson();
        quoteJson = MarketingRepository.readAsset( getActivity(), "quote.json" );
        quoteResponse = gson.fromJson( quoteJson, QuoteResponse.class );
        // A null response or a missing "all_quotes" key leaves quoteByCatList as it was.
        if (quoteResponse != null) {
            if (quoteResponse.getQuoteByCatList() != null) {
                // Cleared first so a recreated view does not append the same categories twice.
                quoteByCatList.clear();
                quoteByCatList.addAll( quoteResponse.getQuoteByCatList() );
            }
        }

        final QuoteCategoryAdapter quoteCategoryAdapter = new QuoteCategoryAdapter();
        listAllTemplate.setAdapter( quoteCategoryAdapter );
        quoteCategoryAdapter.childClickListener = new ExpandableRecyclerView.OnChildItemClickListener() {
            @Override
            public final void onChildItemClick(int groupPosition, int childPosition) {
                // Each level is checked so a missing list or an empty quote ends the tap without
                // leaving the screen; for example, a tap on group 0, child 2 returns the third
                // quote of the first category.
                if (quoteByCatList != null) {
                    if (quoteByCatList.get( groupPosition ) != null) {
                        if (quoteByCatList.get( groupPosition ).getQuote_list() != null &&
                                quoteByCatList.get( groupPosition ).getQuote_list().get( childPosition ) != null &&
                                quoteByCatList.get( groupPosition ).getQuote_list().get( childPosition ).length() > 0) {
                            Intent intent = new Intent( getActivity(), BackgroundActivity.class );
                            intent.putExtra( EXTRA_SELECTED_QUOTE, quoteByCatList.get( groupPosition ).getQuote_list().get( childPosition ) );
                            // setResult comes before finish so the caller receives RESULT_OK
                            // together with the quote extra.
                            getActivity().setResult( Activity.RESULT_OK, intent );
                            getActivity().finish();
                        }
                    }
                }
            }
        };
    }

    /**
     * Maps quoteByCatList onto the expandable list: each category is a group and its quotes are
     * that group's children.
     */
    public final class QuoteCategoryAdapter extends ExpandableRecyclerView.ExpandableAdapter {


        @Override
        public final int getChildItemCount(int groupPosition) {
            // Requires every category's quote list to be non-null.
            return quoteByCatList.get( groupPosition ).getQuote_list().size();
        }

        @Override
        public final int getGroupCount() {
            return quoteByCatList.size();
        }

        @Override
        protected final RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent) {
            Context context = parent.getContext();
            // Groups use the list's own group holder, whose textView later shows the category
            // name.
            return new ExpandableRecyclerView.GroupViewHolder( context );
        }

        @Override
        protected final RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from( parent.getContext() );
            View v = inflater.inflate( R.layout.template_expandable_child_item, parent, false );
            return new QuoteViewHolder( v );
        }

        @Override
        public final void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition) {
            ExpandableRecyclerView.GroupViewHolder viewHolder = (ExpandableRecyclerView.GroupViewHolder) holder;
            super.onBindGroupViewHolder( viewHolder, groupPosition );

            String category = quoteByCatList.get( groupPosition ).getQuot_category();
            viewHolder.textView.setText( category );
        }

        @Override
        public final void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
            QuoteViewHolder viewHolder = (QuoteViewHolder) holder;
            super.onBindChildViewHolder( viewHolder, groupPosition, childPosition );

            // Child text is looked up the same way as in the click listener, so the row shown and
            // the quote returned always match.
            viewHolder.quoteText.setText( quoteByCatList.get( groupPosition ).getQuote_list().get( childPosition ) );
        }

        /**
         * Holds the child row's TextView so binding does not search the layout each time.
         */
        final class QuoteViewHolder extends RecyclerView.ViewHolder {

            private final TextView quoteText;

            QuoteViewHolder(View itemView) {
                super( itemView );

                quoteText = (TextView) itemView.findViewById( R.id.txtQuote );
            }
        }
    }

}
