/*
 * Renders gift messages in a chat list. newView inflates the gift item layout and caches its child
 * views in a ViewHolder stored as the view's tag, and bindView later reads that tag to show the
 * gift image, its count and the status view for the message's side. The annotation registers the
 * provider for GiftMessage content and hides the sender name in summaries. getContentSummary
 * supplies fixed text for conversation previews, and clicks do nothing.
 */
package unnamed;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltedex.yiqudao.R;
import com.veltedex.yiqudao.gift.widget.NumberTextView;
import com.veltedex.yiqudao.im.message.GiftMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = GiftMessage.class, showSummaryWithName = false)
public class GiftMessageProvider extends IContainerItemProvider.MessageProvider<GiftMessage> {

    @Override
    public void bindView(View v, int position, GiftMessage content, UIMessage message) {
        // Only views made by newView carry a ViewHolder tag, so this cast relies on the list
        // binding those views.
        ViewHolder holder = (ViewHolder) v.getTag();
        // With no image URL nothing is rebound, so a reused view keeps the previous gift's image
        // and count.
        if (content == null || TextUtils.isEmpty(content.getGiftImageUrl())) {
            return;
        }

        Glide.with(v).load(content.getGiftImageUrl()).into(holder.giftImage);
        // Joining with an empty string turns the number into the string the counter takes.
        holder.giftCount.setNumber("" + content.getGiftNumber());

        // For a received message the right status view is removed from layout and the left one
        // keeps its space but is hidden; a sent message gets the reverse.
        if (message.getMessage().getMessageDirection() == Message.MessageDirection.RECEIVE) {
            holder.rightStatus.setVisibility(View.GONE);
            holder.leftStatus.setVisibility(View.INVISIBLE);
        } else {
            holder.rightStatus.setVisibility(View.INVISIBLE);
            holder.leftStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public Spannable getContentSummary(GiftMessage content) {
        return new SpannableString("[礼物消息]");
    }

    @Override
    public void onItemClick(View view, int i, GiftMessage giftMessage, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated with no parent, so the layout parameters of the layout's root are
        // not applied here.
        View view = inflater.inflate(R.layout.item_chat_gift, null);
        ViewHolder holder = new ViewHolder();
        holder.leftStatus = view.findViewById(R.id.left_message_status);
        holder.rightStatus = view.findViewById(R.id.right_message_status);
        holder.giftCount = view.findViewById(R.id.tv_gift_count);
        holder.giftImage = view.findViewById(R.id.gift_img);
        view.setTag(holder);
        return view;
    }

    public static class ViewHolder {
        public NumberTextView giftCount;
        public ImageView giftImage;
        public TextView leftStatus;
        public TextView rightStatus;
    }
}
