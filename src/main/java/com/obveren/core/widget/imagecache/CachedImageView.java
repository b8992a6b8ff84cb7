/*
 * An ImageView that shows an image from a URL through three tiers: the in-memory BitmapCache keyed
 * by URL and content size, the source file in DiskCache, and finally a download. loadImage starts
 * work only while the view is visible, in a visible window and measured; otherwise it just records
 * the URL and placeholder flag for onMeasure or a visibility change to replay. Decodes are
 * debounced on the main handler and handed to BitmapLoader. Each loaded bitmap is registered with
 * BitmapCache, which can evict it once the view stops showing it. The view can also fade in new
 * images and draw a foreground ripple.
 */
package com.obveren.core.widget.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

import com.obveren.core.widget.ripple.ForegroundRipple;

import java.util.concurrent.Future;

public class CachedImageView extends AppCompatImageView {
    protected String currentUrl;
    protected Bitmap currentBitmap;
    /**
     * When true, the view clears its bitmap and waits for a non-zero measured size; onMeasure then
     * loads again with the flag off.
     */
    private boolean showPlaceholder;
    /**
     * True from a layout request until the next onMeasure; the debounced decode skips itself while
     * it is set, because the size may still change.
     */
    private boolean layoutRequested = true;
    /**
     * Allows a failed download one retry per loadImage call.
     */
    private boolean retriedOnce;
    /**
     * Identifies the decode in flight by URL and content size, so a repeat request for the same
     * image and size is dropped.
     */
    private String lastScaleKey;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private Future loadFuture;
    private Future scaleFuture;

    public CachedImageView(Context context) {
        super(context);
    }

    public CachedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CachedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean measured;
    private boolean pendingFadeIn;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measured = true;
        layoutRequested = false;
        // Areas before and after are compared to detect a resize; the view always takes the spec
        // sizes, whatever the drawable's size.
        int originSquare = getMeasuredHeight() * getMeasuredWidth();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        boolean sizeChanged = originSquare != getMeasuredHeight() * getMeasuredWidth();
        // A placeholder view loads as soon as it has an area; otherwise only a change in area
        // reloads, because the memory cache key includes the size.
        if (showPlaceholder && getMeasuredWidth() * getMeasuredHeight() != 0) {
            loadImage(currentUrl, false);
        } else if (!showPlaceholder && sizeChanged) {
            loadImage(currentUrl, false);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // currentBitmap is what BitmapCache.evictUnused compares against, so it tracks every
        // change, including the null that eviction sets.
        currentBitmap = bitmap;
        clearAnimation();
        // The fade runs once, for the first non-null bitmap after reloadImage flagged a new URL; a
        // null bitmap leaves the flag set for the next real one.
        if (currentBitmap != null && pendingFadeIn) {
            pendingFadeIn = false;
            ensureFadeAnimation();
            fadeAnimation.reset();
            startAnimation(fadeAnimation);
        } else if (fadeAnimation != null) {
            fadeAnimation.reset();
        }
        super.setImageBitmap(bitmap);
    }

    private AlphaAnimation fadeAnimation;

    private void ensureFadeAnimation() {
        if (fadeAnimation == null) {
            fadeAnimation = new AlphaAnimation(0, 1);
            fadeAnimation.setInterpolator(new AccelerateInterpolator(1));
            fadeAnimation.setDuration(300);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE && currentUrl != null) {
            // A window that becomes visible before the view has a size gets a placeholder until it
            // is measured.
            loadImage(currentUrl, getWidth() * getHeight() == 0);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        int oldVisibility = getVisibility();
        super.setVisibility(visibility);
        if (visibility == VISIBLE && currentUrl != null) {
            // Coming back from GONE uses a placeholder, since the view was not laid out while
            // gone.
            loadImage(currentUrl, oldVisibility == GONE);
        }
    }

    public void loadImage(final String url, boolean showPlaceholder) {
        if (url == null) {
            return;
        }
        // A new URL on a ready view cancels the previous download and decode before anything else
        // is started.
        if (getWindowVisibility() == VISIBLE && getVisibility() == VISIBLE && getMeasuredWidth() * getMeasuredHeight() != 0) {
            if (url.equals(currentUrl)) {
                this.showPlaceholder = showPlaceholder;
            } else {
                this.currentUrl = url;
                cancelDownload();
                cancelDecode();
                this.showPlaceholder = showPlaceholder;
            }
        } else {
            // Not ready yet: the request is only recorded, to be replayed by onMeasure or a
            // visibility change.
            this.currentUrl = url;
            this.showPlaceholder = showPlaceholder;
            return;
        }

        retriedOnce = false;
        // Placeholder mode clears the image and asks for a layout; the real load comes from
        // onMeasure once the size is known.
        if (this.showPlaceholder) {
            cancelDecode();
            setImageBitmap(null); //清除图片
            requestLayoutSafely();
        } else {
            String key = buildCacheKey(currentUrl);
            Bitmap cachedBitmap = BitmapCache.getInstance().get(key);
            // Rebinds only when the shown bitmap is missing, differs from the cached one for this
            // URL and size, or was recycled by eviction.
            if (currentBitmap == null || currentBitmap != cachedBitmap || currentBitmap.isRecycled()) {
                if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                    setImageBitmap(cachedBitmap);
                    // Registering again links this view to the bitmap, so eviction counts it as in
                    // use.
                    BitmapCache.getInstance().put(this, key, cachedBitmap);
                } else {
                    setImageBitmap(null);
                    // A source file on disk is decoded; otherwise it is downloaded, and a
                    // successful download calls loadImage again to reach this decode branch.
                    if (DiskCache.getSourceFile(currentUrl).exists()) {
                        decodeAndDisplay(currentUrl);
                    } else {
                        downloadImage(currentUrl);
                    }
                }
            }
        }
    }

    public void reloadImage(String url, boolean showPlaceholder) {
        // A different URL turns on the fade-in; the same URL reloads only if nothing usable is
        // shown or a placeholder is requested.
        pendingFadeIn = url == null || !url.equals(currentUrl);
        if (pendingFadeIn || currentBitmap == null || currentBitmap.isRecycled() || showPlaceholder) {
            loadImage(url, showPlaceholder);
        }
    }

    private void requestLayoutSafely() {
        // Requests at most one layout until the next onMeasure, and on API 18 and above, where
        // isInLayout exists, not during a layout pass.
        if (!layoutRequested && measured && getMeasuredHeight() * getMeasuredWidth() != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (!isInLayout()) {
                    requestLayout();
                }
            } else {
                requestLayout();
            }
            layoutRequested = true;
        }
    }

    private void downloadImage(final String url) {
        loadFuture = FileDownloader.download(url, DiskCache.getSourceFile(url), new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onSuccess() {
                if (showPlaceholder) {
                    requestLayoutSafely();
                } else if (url.equals(currentUrl)) {
                    loadImage(url, false);
                }
            }

            @Override
            public void onFailure() {
                // A second failure leaves the view empty until a later loadImage resets
                // retriedOnce.
                if (!retriedOnce) {
                    retriedOnce = true;
                    downloadImage(url);
                }
            }
        });
    }

    private void decodeAndDisplay(final String url) {
        // removeCallbacksAndMessages(null) removes every pending runnable on this handler, which
        // debounces decode requests to the last one in 200 ms.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the delayed task runs, since the URL, placeholder state or pending
                // layout may have changed during the 200 ms wait.
                if (url == null || !url.equals(currentUrl) || showPlaceholder || layoutRequested) {
                    return;
                }

                int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                int viewHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
                // Identifies this decode request by URL length, URL hash and content size.
                String key = url.length() + "_" + url.hashCode() + "_" + viewWidth + "_" + viewHeight;
                if (key.equals(lastScaleKey) && scaleFuture != null && !scaleFuture.isDone()) {
                    return; //正在解码同样的图
                }
                // A different request replaces the running one; cancel(false) does not interrupt a
                // decode that has already started.
                if (scaleFuture != null && !scaleFuture.isDone()) {
                    scaleFuture.cancel(false); //取消之前的解码任务
                }

                lastScaleKey = key;
                final int originSquare = viewWidth * viewHeight;
                final String cacheKey = buildCacheKey(url);
                Bitmap cachedBitmap = BitmapCache.getInstance().get(cacheKey);
                // The memory cache is checked again because another view may have cached this
                // image at this size in the meantime.
                if (cachedBitmap != null && url.equals(currentUrl)) {
                    setImageBitmap(cachedBitmap);
                } else {
                    scaleFuture = BitmapLoader.loadAsync(DiskCache.getSourceFile(url), viewWidth, viewHeight, new BitmapLoader.LoadCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            lastScaleKey = null;
                            // Registered even if the URL has since changed, so eviction can later
                            // reclaim the bitmap.
                            BitmapCache.getInstance().put(CachedImageView.this, cacheKey, bitmap);

                            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
                            // Compares the area with the one captured before decoding; a change
                            // means the bitmap no longer fits the current key, so loadImage starts
                            // over.
                            boolean sizeChanged = (originSquare != width * height);

                            if (url.equals(currentUrl)) {
                                if (sizeChanged) { //大小变化需要重新解码
                                    loadImage(url, false);
                                } else {
                                    setImageBitmap(bitmap);
                                }
                            }
                        }

                        @Override
                        public void onFailed() {
                            lastScaleKey = null;
                            // Retries only while the view is still empty and visible; the source
                            // file is missing if BitmapLoader deleted it as empty or unreadable,
                            // so it is downloaded again.
                            if (currentBitmap == null && getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE) {
                                if (DiskCache.getSourceFile(url).exists()) {
                                    decodeAndDisplay(currentUrl);
                                } else {
                                    downloadImage(currentUrl);
                                }
                            }
                        }
                    });
                }
            }
        }, 200);
    }

    public boolean isInvisible() {
        // Read by BitmapCache.evictUnused: a view that is not shown, because it, an ancestor or
        // its window is not visible or it is detached, lets its bitmap be evicted.
        return (getContext() == null || !isShown() || getWindowVisibility() == GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching cancels pending work; the download is interrupted, but a decode that has
        // already started is not.
        cancelDownload();
        cancelDecode();
    }

    private void cancelDownload() {
        if (loadFuture != null && !loadFuture.isDone()) {
            loadFuture.cancel(true);
            loadFuture = null;
        }
    }

    private void cancelDecode() {
        if (scaleFuture != null && !scaleFuture.isDone()) {
            scaleFuture.cancel(false);
            scaleFuture = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Throwable err) {
            // A draw that throws, such as one drawing a recycled bitmap, clears the image instead
            // of crashing.
            setImageBitmap(null);
        }
    }

    public Bitmap getCurBitmap() {
        return currentBitmap;
    }

    public String buildCacheKey(String url) {
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        return currentUrl.length() + "_" + url.hashCode() + "_" + width + "_" + height;
    }

    ForegroundRipple foregroundRipple;

    /**
     * 增加渐隐的前景Ripple
     */
    @Deprecated
    public void enableForegroundRipple() {
        setShowForegroundRipple(true);
    }

    private boolean foregroundRippleEnabled;

    /**
     * 设置是否显示前景Ripple
     *
     * @param show true：显示；否则不显示
     */
    public void setShowForegroundRipple(boolean show) {
        // The ripple is created on first enable and kept when disabled; draw and touch forward to
        // it only while enabled.
        foregroundRippleEnabled = show;
        if (foregroundRippleEnabled && foregroundRipple == null) {
            foregroundRipple = new ForegroundRipple(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (foregroundRippleEnabled) {
            // Drawn after the content, so the ripple sits in front of the image.
            foregroundRipple.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (foregroundRippleEnabled) {
            foregroundRipple.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
