/* Stand-in for RongCloud IMKit's ConversationListAdapter (not served here): rows of title, last message summary
 * and unread count. */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.model.UIConversation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConversationListAdapter extends BaseAdapter {
    protected final Context mContext;
    private final List<UIConversation> items = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        mContext = context;
    }

    public void clear() {
        items.clear();
    }

    public void addCollection(Collection<UIConversation> conversations) {
        items.addAll(conversations);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : newView(parent.getContext(), position, parent);
        bindView(v, position, items.get(position));
        return v;
    }

    /**
     * Rows are built in code with title, summary and unread count only, while the real adapter
     * also shows each conversation's portrait and time.
     */
    protected View newView(Context context, int position, ViewGroup group) {
        LinearLayout row = new LinearLayout(context);
        row.setPadding(32, 24, 32, 24);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context), content = new TextView(context), unread = new TextView(context);
        texts.addView(title);
        texts.addView(content);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(unread);
        row.setTag(new TextView[]{title, content, unread});
        return row;
    }

    protected void bindView(View v, int position, UIConversation data) {
        TextView[] views = (TextView[]) v.getTag();
        views[0].setText(data.getUIConversationTitle());
        views[1].setText(data.getConversationContent());
        views[2].setText(data.getUnReadMessageCount() > 0 ? String.valueOf(data.getUnReadMessageCount()) : "");
        views[2].setVisibility(data.getUnReadMessageCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
