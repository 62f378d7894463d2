/*
 * Shows VideoStatusMessage items in the chat list. newView builds a TextView with the platform
 * camera icon at its start, and bindView fills it with the message's own text. Conversation
 * summaries show a fixed label instead of that text, and onItemClick is empty, so the provider
 * itself does nothing on a tap.
 */
package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltedex.yiqudao.im.message.VideoStatusMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Renders VideoStatusMessage items (call cancelled / refused / duration) as a line with a camera
 * icon. A tap is handled by ChatMessageManager's click listener, which calls back.
 */
@ProviderTag(messageContent = VideoStatusMessage.class, showSummaryWithName = false)
public class VideoStatusMessageProvider extends IContainerItemProvider.MessageProvider<VideoStatusMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView view = new TextView(context);
        // Padding values are raw pixels rather than dp, so the inset around the text changes with
        // screen density.
        view.setPadding(24, 16, 24, 16);
        view.setCompoundDrawablePadding(12);
        view.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_camera, 0, 0, 0);
        return view;
    }

    @Override
    public void bindView(View v, int position, VideoStatusMessage content, UIMessage message) {
        ((TextView) v).setText(content.getContent());
    }

    @Override
    public Spannable getContentSummary(VideoStatusMessage content) {
        // The summary is constant and ignores the content, so every call status shows the same
        // label in the conversation list.
        return new SpannableString("[视频通话]");
    }

    @Override
    public void onItemClick(View view, int position, VideoStatusMessage content, UIMessage message) {
    }
}
