/*
 * Drives a single overlay view that shows a loading animation, an error or an empty state over a
 * screen. create binds the image and text views inside the given root and turns a tap on the root
 * into a retry. showLoading sets the shared loading flag and restarts the animation; hide and most
 * show methods clear the flag, stop the animation, and pick an image and message from the
 * ServerResultCode. The flag is what stops repeated taps from posting the retry action more than
 * once while a load is pending.
 */
package com.obveren.base.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obveren.base.R;
import com.obveren.base.router.UrlRouter;
import com.obveren.core.base.BaseViewHolder;
import com.obveren.core.http.ServerResultCode;

public class LoadingStateHolder extends BaseViewHolder {

    private ImageView statusImage;

    private TextView messageText;

    private TextView refreshText;

    private TextView retryText;

    private View rootView;

    private AnimationDrawable loadingAnimation;

    /**
     * True from showLoading until an error, empty or hide call; every retry tap handler checks it,
     * so extra taps during a load are ignored.
     */
    private boolean loading = false;

    /**
     * Leaves all view fields unset, since only create fills them, so instances should be built
     * through create before any show or hide call.
     */
    public LoadingStateHolder(View itemView) {
        super(itemView);
    }

    /**
     * retryAction is posted to the root's queue rather than run inline, so it runs after the tap
     * handler returns and after showLoading has updated the views.
     */
    public static LoadingStateHolder create(final View rootView, final Runnable retryAction) {
        final LoadingStateHolder holder = new LoadingStateHolder(rootView);
        holder.rootView = rootView;
        holder.statusImage = (ImageView) rootView.findViewById(R.id.commonLoadingImageView);
        holder.messageText = (TextView) rootView.findViewById(R.id.commonLoadingTxt);
        holder.refreshText = (TextView) rootView.findViewById(R.id.commonClickToRefreshTxt);
        holder.retryText = (TextView) rootView.findViewById(R.id.commonLoadingAgainTxt);

        // The layout's image must hold an AnimationDrawable, otherwise this cast throws.
        holder.loadingAnimation = (AnimationDrawable) holder.statusImage.getDrawable();

        // A clickable root plus a long-click handler that returns true means the overlay consumes
        // taps and long presses instead of letting them through.
        rootView.setClickable(true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!holder.loading) {
                    holder.showLoading();
                    rootView.post(retryAction);
                }
            }
        });
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        return holder;
    }

    public void showLoading() {
        loading = true;
        rootView.setVisibility(View.VISIBLE);

        // The error and empty states replace the image, so the loading drawable is set again here
        // and the AnimationDrawable is re-read because setImageResource installs a new drawable.
        statusImage.setImageResource(R.drawable.base_loading_anim_drawable);

        loadingAnimation = ((AnimationDrawable) statusImage.getDrawable());
        // AnimationDrawable.start does nothing while it is already running, so stopping first
        // makes the animation restart from its first frame.
        loadingAnimation.stop();
        messageText.setText("加载中...");
        refreshText.setVisibility(View.GONE);
        retryText.setVisibility(View.GONE);

        loadingAnimation.start();
    }


    /**
     * Shows the error with the tap-to-refresh hint; the root is re-enabled so the tap listener
     * from create can retry.
     */
    public void showError(ServerResultCode resultCode, String errorMessage) {
        loading = false;
        // a failure or empty state before may have disabled the overlay
        rootView.setEnabled(true);
        rootView.setVisibility(View.VISIBLE);

        refreshText.setVisibility(View.VISIBLE);
        retryText.setVisibility(View.GONE);
        messageText.setText(errorMessage);

        loadingAnimation.stop();

        // NETWORK_ERROR gives the connection-failed image with the hint, NO_DATA gives the empty
        // image without the hint, and any other code, null included, gives the generic failure
        // image.
        if (resultCode == ServerResultCode.NETWORK_ERROR) {
            statusImage.setImageResource(R.drawable.base_net_connecting_failed);
        } else if (resultCode == ServerResultCode.NO_DATA) {
            statusImage.setImageResource(R.drawable.base_loading_none);
            refreshText.setVisibility(View.GONE);
            // Disabled until the next error state, so taps on it do nothing meanwhile.
            rootView.setEnabled(false);
        } else {
            statusImage.setImageResource(R.drawable.base_loading_failed);
        }
    }

    /**
     * Unlike showError, this disables the root so its create-time tap no longer retries; the
     * action moves onto retryText, and that button's listener is replaced on every call.
     */
    public void showFailure(Context context, final Runnable retryAction, ServerResultCode resultCode, String errorMessage) {
        loading = false;
        rootView.setEnabled(false);
        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(Color.parseColor("#F4F4F4"));
        retryText.setVisibility(View.VISIBLE);

        refreshText.setVisibility(View.GONE);
        loadingAnimation.stop();

        // NO_DATA turns the button into a link to the home page through UrlRouter; network and
        // other codes get a reload button that, like the root tap, ignores taps while loading and
        // posts retryAction.
        if (resultCode == ServerResultCode.NO_DATA) {
            statusImage.setImageResource(R.drawable.trc_mall_empty);
            messageText.setText("购物袋没有商品哦");
            retryText.setText("去逛逛");
            retryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlRouter.open(v.getContext(),"tlkj://main?page=home");
                }
            });
        } else {
            if (resultCode == ServerResultCode.NETWORK_ERROR) {
                statusImage.setImageResource(R.drawable.trc_mall_netfail);
                messageText.setText("网络加载失败～");
            } else {
                statusImage.setImageResource(R.drawable.trc_mall_fail);
                messageText.setText("数据加载失败～");
            }
            retryText.setText("重新加载");
            retryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!loading) {
                        showLoading();
                        rootView.post(retryAction);
                    }
                }
            });
        }
    }

    /**
     * Only NO_DATA sets an image and message; for any other code the overlay keeps the image, text
     * and retryText listener from the previous call.
     */
    public void showOrderEmpty(ServerResultCode resultCode, boolean hasSplash) {
        loading = false;
        rootView.setEnabled(false);
        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(Color.parseColor("#F4F4F4"));
        retryText.setVisibility(View.VISIBLE);

        refreshText.setVisibility(View.GONE);
        loadingAnimation.stop();

        if (resultCode == ServerResultCode.NO_DATA) {
            statusImage.setImageResource(R.drawable.trc_order);
            messageText.setText("您还没有订单哦");
            // hasSplash decides whether the empty-order state offers the home-page button.
            if (!hasSplash) {
                retryText.setVisibility(View.GONE);
            } else {
                retryText.setVisibility(View.VISIBLE);
                retryText.setText("去逛逛");
                retryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlRouter.open(v.getContext(),"tlkj://main?page=home");
                    }
                });
            }
        }
    }

    /**
     * retryText is hidden up front, so it stays hidden whatever hasSplash is; only NO_DATA sets
     * the coupon image and message.
     */
    public void showCouponEmpty(ServerResultCode resultCode, boolean hasSplash) {
        loading = false;
        rootView.setEnabled(false);
        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(Color.parseColor("#F4F4F4"));
        retryText.setVisibility(View.GONE);

        refreshText.setVisibility(View.GONE);
        loadingAnimation.stop();

        if (resultCode == ServerResultCode.NO_DATA) {
            statusImage.setImageResource(R.drawable.base_trno_coupon);
            messageText.setText("您还没有优惠券哦");
            if (!hasSplash) {
                retryText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same flow as showCouponEmpty with the red-packet message, reusing the coupon image.
     */
    public void showRedPacketEmpty(ServerResultCode resultCode, boolean hasSplash) {
        loading = false;
        rootView.setEnabled(false);
        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(Color.parseColor("#F4F4F4"));
        retryText.setVisibility(View.GONE);

        refreshText.setVisibility(View.GONE);
        loadingAnimation.stop();

        if (resultCode == ServerResultCode.NO_DATA) {
            statusImage.setImageResource(R.drawable.base_trno_coupon);
            messageText.setText("您还没有红包哦");
            if (!hasSplash) {
                retryText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Changes only the text and image; visibility, enabled state and the loading flag keep their
     * previous values.
     */
    public void showMessage(String str) {
        messageText.setText(str);
        statusImage.setImageResource(R.drawable.base_trno_coupon);
    }

    /**
     * Clearing the flag lets the next tap retry once the overlay is shown again.
     */
    public void hide() {
        loading = false;
        loadingAnimation.stop();
        rootView.setVisibility(View.GONE);
    }

}
