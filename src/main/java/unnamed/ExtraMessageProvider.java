/*
 * Renders RongCloud text messages as a single TextView: newView builds it once per row, bindView
 * refills its text and colours for each message, and getContentSummary supplies the plain text.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Renders text messages in the app's colours: sent ones on pink, received ones on white.
 */
@ProviderTag(messageContent = TextMessage.class)
public class ExtraMessageProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView view = new TextView(context);
        // These padding values are raw pixels, unlike the text size.
        view.setPadding(24, 16, 24, 16);
        // One-argument setTextSize is in sp, so the text follows the user's font scale.
        view.setTextSize(15);
        return view;
    }

    @Override
    public void bindView(View v, int position, TextMessage content, UIMessage message) {
        // Any direction other than SEND counts as received and gets white with dark text.
        boolean sent = message.getMessage().getMessageDirection() == Message.MessageDirection.SEND;
        TextView text = (TextView) v;
        text.setText(content.getContent());
        text.setBackgroundColor(sent ? Color.parseColor("#FF6A8B") : Color.WHITE);
        text.setTextColor(sent ? Color.WHITE : Color.parseColor("#333333"));
    }

    @Override
    public Spannable getContentSummary(TextMessage content) {
        return new SpannableString(content.getContent());
    }

    /**
     * Tapping a text message does nothing.
     */
    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
    }
}
