/*
 * A fixed-size RecyclerView that plays audio comments one after another and grows from one row to
 * three as the user plays. Touch scrolling is off; all movement comes from ValueAnimators spanning
 * one row height (itemContainerHeight). A click goes onItemClick, playHolder, then prepareHolder,
 * which either expands the height or calls scrollAndPlay; playHolderAt starts the clip and may
 * request a page, and the completion listener chains to the next row. A Handler ticks every 3000
 * ms during auto play and scrolls one row. Most methods use audioAdapter directly, so bindAdapter
 * has to run first.
 */
package com.brivotec.comment.display;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.brivotec.comment.Comment;
import com.brivotec.comment.R;
import com.brivotec.comment.CommentSDK;
import com.brivotec.comment.display.listener.ItemClickListener;
import com.brivotec.comment.display.view.CommentListView;
import com.brivotec.comment.display.like.AudioViewHolder;
import com.brivotec.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class AudioRecyclerView extends RecyclerView implements ItemClickListener,CommentListView{
    private AudioAdapter audioAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * 底部 container 默认高度
     */
    private int itemContainerHeight;
    private AudioPresenter presenter;
    /**
     * Item count the list must reach before a play expands the height; raised by one per expansion
     * and reset to 2 by resetState.
     */
    private int loadThreshold = 2;
    /**
     * 当前播放位置
     */
    private int currentPlayingPosition = 0;

    /**
     * 是否自动滚动
     */
    private boolean autoScrollEnabled = true;
    /**
     * 用户是否已触发过播放
     */
    private boolean playRequested;
    /**
     * 当前是否正在播放动画
     */
    private boolean animating;
    /**
     * 当前是否正在执行向下拉长画板 anim
     */
    private boolean expanding;
    /**
     * True while a page request is out; cleared in removeLoadingFooter when the page arrives.
     */
    private boolean loadingMore;
    /**
     * Set once an empty page arrives; no further pages are requested until resetState.
     */
    private boolean tipsShown;
    /**
     * 是否正在自动播放
     */
    private boolean autoPlayActive;
    private Handler autoPlayHandler = null;
    /**
     * 是否正在 做 正序播放中，回到开头动画
     */
    private boolean wrappingToStart;
    /**
     * Holder whose clip was started last; playHolder compares a clicked holder with it to toggle
     * play and pause.
     */
    private AudioViewHolder currentViewHolder;
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * Total comment count; loadMoreIfNeeded stops requesting once getItemCount() reaches it.
     */
    private int commentTotalNumber;
    /**
     * Kept as fields so release() can cancel whichever of the three animations is running.
     */
    private ValueAnimator scrollAnimator;
    private ValueAnimator moveAnimator;
    private ValueAnimator heightAnimator;

    public AudioRecyclerView(Context context) {
        super(context);
        initView();
    }

    public AudioRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        autoPlayHandler = new AutoPlayHandler(this);
        // Vertical scrolling is disabled in the manager, so only scrollToPosition calls move the
        // list.
        layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        setLayoutManager(layoutManager);
        itemContainerHeight = (int) getContext().getResources().
                getDimension(R.dimen.comment_audio_display_item_container_height);
        setHasFixedSize(true);
    }

    /**
     * Called from bindAdapter. It shrinks the view back to one row and scrolls to the top, so
     * getLayoutParams() must already be non-null.
     */
    private void resetState() {
        playRequested = false;
        loadingMore = false;
        tipsShown = false;
        animating = false;
        autoPlayActive = false;
        wrappingToStart = false;
        loadThreshold = 2;
        expanding = false;
        currentPlayingPosition = 0;

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = itemContainerHeight;
        scrollToPosition(0);
        setLayoutParams(layoutParams);

        releaseCurrentHolder();
        stopAutoPlay();
    }

    /**
     * Leaves currentViewHolder set, so playHolder still recognises the same holder on the next
     * click; releaseCurrentHolder instead drops the reference.
     */
    private void pauseCurrentAudio(){
        if(currentViewHolder != null){
            currentViewHolder.stopAudio();
        }
    }

    private void releaseCurrentHolder(){
        if(currentViewHolder != null){
            currentViewHolder.pauseAudio();
            currentViewHolder = null;
        }
    }

    /**
     * The footer is a Comment with a marker id; getItemViewType maps it to type 4 and
     * removeLoadingFooter finds it by that id.
     */
    private void addLoadingFooter(){
        Comment loading = new Comment();
        loading.id = "LOADING_MORE_FOOTER_ID";
        audioAdapter.appendComment(loading);
    }

    /**
     * Shown after an empty page (type 3); tipsShown makes loadMoreIfNeeded stop paging.
     */
    private void addTipsFooter(){
        tipsShown = true;
        Comment tips = new Comment();
        tips.id = "TIPS_FOOTER_ID";
        audioAdapter.appendComment(tips);
    }

    /**
     * 播放指定 position 的音频
     */
    public void playAtPosition(int position){
        // The current audio is released even when nothing new plays. Positions past getItemCount()-1 are
        // ignored, so finishing the last clip ends the chain.
        releaseCurrentHolder();
        if(position<=audioAdapter.getItemCount()-1){
            RecyclerView.ViewHolder viewHolder = findViewHolderForAdapterPosition(position);
            if(viewHolder!=null && viewHolder instanceof AudioViewHolder) {
                // When findViewHolderForAdapterPosition(position) is not an AudioViewHolder, nothing plays and
                // currentPlayingPosition stays unchanged.
                currentPlayingPosition = position;
                // isAutoPlay true suppresses the click event, but onItemClick still sets
                // playRequested, which blocks further auto-scroll steps.
                onItemClick((AudioViewHolder) viewHolder, position,true);
                CommentSDK.getInstance().dispatch("auto_play_audio_c");
            }
        }
    }

    /**
     * 滚动到下一条数据，由自动播放调用
     */
    private void scrollToNextItem(){
        // No step once the user has played something, or while the height grows or another scroll
        // runs.
        if(CollectionUtils.isEmpty(audioAdapter.getItems()) || playRequested || expanding || animating){
            return;
        }
        animating = true;
        scrollAnimator = createScrollAnimator();
        // Overrides the 300 ms set in createScrollAnimator.
        scrollAnimator.setDuration(700);
        // At the last row a copy of row 0 is appended so the list can keep sliding down one row
        // and appear to wrap; removeWrapFooter removes it and jumps to the real row 0. It goes
        // straight into items because appendComment would drop it as a duplicate. Example: with 4
        // rows and position 3, row 4 becomes row 0 again.
        if (currentPlayingPosition >= audioAdapter.getItemCount() - 1) {
            wrappingToStart = true;
            audioAdapter.getItems().add(audioAdapter.getItems().get(0));// 数据多加一条，为回到position 0 做逻辑上处理
            audioAdapter.notifyItemInserted(audioAdapter.getItemCount() - 1);
        }
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if(layoutManager!=null){
                    if(!autoPlayActive){
                        // 播放中，打断自动播放
                        layoutManager.scrollToPositionWithOffset(currentPlayingPosition,0);
                        scrollAnimator.cancel();
                    }else{
                        // The offset runs from 0 to minus one row height, sliding the next row
                        // into view; the anchor index only advances when the animation ends.
                        layoutManager.scrollToPositionWithOffset(currentPlayingPosition, -(Integer) animation.getAnimatedValue());
                    }
                }
            }
        });
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            // Separates a cancel from a normal end, because onAnimationEnd also runs after
            // onAnimationCancel.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                canceled = true;
                animating = false;
                removeWrapFooter();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                // 滚动到第 0 条数据完成 需要还原（如果滚动自己打断，不需要做）
                boolean wrappingTo0 = removeWrapFooter();
                if (!wrappingTo0 && !canceled) {
                    //因为要去除多余的第 0 条数据，不需要加
                    currentPlayingPosition++;
                }
            }
        });
        scrollAnimator.start();
    }

    /**
     * Returns true only when a wrap was pending; it then drops the appended copy, rescrolls to 0
     * and sets the position to 0.
     */
    private boolean removeWrapFooter() {
        if (wrappingToStart) {
            wrappingToStart = false;
            currentPlayingPosition = 0;
            scrollToPosition(0);
            audioAdapter.getItems().remove(audioAdapter.getItemCount() - 1);
            audioAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    private ValueAnimator createScrollAnimator(){
        // Linear run from 0 to one row height in 300 ms, shared by the scroll, move and height
        // animations.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0,itemContainerHeight);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new LinearInterpolator());
        return valueAnimator;
    }

    /**
     * Needs at least one row; the last row is removed only when it is the loading marker.
     */
    private void removeLoadingFooter(){
        loadingMore = false;
        int index = audioAdapter.getItemCount()-1;
        Comment item = (Comment) audioAdapter.getItem(index);
        if(item.id.equals("LOADING_MORE_FOOTER_ID")){
            audioAdapter.getItems().remove(item);
            audioAdapter.notifyItemRemoved(index);
        }
    }

    private void scrollAndPlay(int position,AudioViewHolder holder){
        /**
         * 播放逻辑，先判定要播放的position与layoutManager当前的position状态
         *     1.已经同时显示了前后的position
         *          a.要播放的pos在中间
         *              进行onTop并开始播放
         *          b.要播放的pos在头或者尾部
         *              设置列表的position开始播放
         *    2.没有显示前||后position，尾部position滑到指定item后，并播放
         */
        boolean isViewHolderFirstVisible = layoutManager.findLastVisibleItemPosition() == position;
        // isViewHolderFirstVisible is true when position is the last visible row and
        // isViewHolderLastVisible when it is the first; animateScrollThenPlay relies on that
        // pairing.
        boolean isViewHolderLastVisible = layoutManager.findFirstVisibleItemPosition() == position;
        // Rows 0 and getItemCount()-1 never take the animated path, even when they are first or last visible.
        if ((isViewHolderLastVisible || isViewHolderFirstVisible) && position != 0 && position != audioAdapter.getItemCount() - 1) {//1.a
            animateScrollThenPlay(position,isViewHolderFirstVisible,isViewHolderLastVisible,holder);
        } else {//1.b || 2
            // Outside the animated case, clicking the row that is playing pauses it rather than
            // restarting.
            if(holder.isAudioPlaying()){
                pauseCurrentAudio();
            }else {
                playHolderAt(holder, position);
            }
        }
    }

    /**
     * When the row is last visible, the list anchors at position-2 and slides up one row; when
     * first visible, it anchors at position and slides down one row; the clip starts when the
     * slide ends. Example: rows 3 to 5 visible, clicking 5 ends with rows 4 to 6 shown and 5 in
     * the middle.
     */
    private void animateScrollThenPlay(final int position,final boolean isViewHolderFirstVisible,final boolean isViewHolderLastVisible,final AudioViewHolder holder){
        moveAnimator = createScrollAnimator();
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (layoutManager == null) return;
                if (isViewHolderFirstVisible) {
                    layoutManager.scrollToPositionWithOffset(position-2, -(Integer) animation.getAnimatedValue());
                } else if (isViewHolderLastVisible) {
                    layoutManager.scrollToPositionWithOffset(position, (Integer) animation.getAnimatedValue());
                }
            }
        });

        moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(holder!=null) {
                    playHolderAt(holder, position);
                }
            }
        });

        moveAnimator.start();
    }

    /**
     * Grows the view by one row from its current height, then calls listener. expanding stays true
     * afterwards, so auto-scroll steps stop until resetState.
     */
    private void expandHeight(final AudioViewHolder.AnimationEndListener listener) {
        expanding = true;

        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        final int startHeight = layoutParams.height;
        heightAnimator = createScrollAnimator();
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.height = startHeight + (Integer) animation.getAnimatedValue();
                setLayoutParams(layoutParams);
            }
        });
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onAnimEnd(animation);
                }
            }
        });
        heightAnimator.start();
    }

    /**
     * Clicking the current holder toggles it; a different holder first releases the old one, then
     * prepareHolder decides between growing and scrolling.
     */
    private void playHolder(final AudioViewHolder holder){
        if(currentViewHolder != null){
            if(currentViewHolder.equals(holder)){
                // 替换前播放逻辑
                if(holder.isAudioPlaying())pauseCurrentAudio();
                else playHolderAt(holder,currentPlayingPosition);
                return;
            }else{
                releaseCurrentHolder();
            }
        }
        prepareHolder(holder);
        currentViewHolder = holder;
    }

    /**
     * Every play first checks whether this row is close enough to the end to request a page.
     */
    private void playHolderAt(AudioViewHolder holder,int position){
        if(holder != null){
            loadMoreIfNeeded(position);
            holder.playAudio(getAudioCompletionListener());
        }
    }

    /**
     * Callers set currentPlayingPosition to this holder's row beforehand. While the height is
     * under three rows and getItemCount() >= loadThreshold, the list grows one row and plays after that
     * animation. Example: with getItemCount()=5 and threshold 2, two plays grow it to 3 rows (threshold 4);
     * later plays go to scrollAndPlay.
     */
    private void prepareHolder(final AudioViewHolder holder){
        if(getLayoutParams().height < itemContainerHeight*3
            && audioAdapter.getItemCount()>=loadThreshold){
            // layout 高度未撑开 && 前 n 条 position=n-1
            loadThreshold++;
            expandHeight(new AudioViewHolder.AnimationEndListener() {
                @Override
                public void onAnimEnd(Animator animation) {
                    playHolderAt(holder,currentPlayingPosition);
                }
            });
        }else{
            scrollAndPlay(currentPlayingPosition,holder);
        }
    }

    /**
     * One listener is created lazily and shared by every clip; each completion moves on to the
     * next row.
     */
    private MediaPlayer.OnCompletionListener getAudioCompletionListener(){
        if(completionListener == null){
            completionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playNext();
                }
            };
        }
        return completionListener;
    }

    private void playNext(){
        playAtPosition(currentPlayingPosition +1);
    }

    /**
     * Scrolls to the top before reordering. insertComment at index 0 calls notifyDataSetChanged(), so the holder for
     * row 0 is fetched only in a post.
     */
    private void moveItemToTop(int index){
        layoutManager.scrollToPositionWithOffset(0,0);
        Comment item = (Comment) audioAdapter.getItems().remove(index);
        audioAdapter.insertComment(0,item);
        currentPlayingPosition = 0;
    }

    /**
     * Requests a page when position is within the last two rows, e.g. rows 8 and 9 of getItemCount()=10.
     * Skipped while loading, after the tips footer, or once getItemCount() reaches commentTotalNumber. The
     * last row is the paging cursor.
     */
    private void loadMoreIfNeeded(int position) {
        if(presenter == null)return;
        int itemCount = audioAdapter.getItemCount();
        boolean shouldNotify = position >= itemCount - 2;//需要提前跳出提醒
        if (!loadingMore && !tipsShown && itemCount < commentTotalNumber && shouldNotify) {
            loadingMore = true;
            presenter.loadComments((Comment)audioAdapter.getItem(audioAdapter.getItemCount()-1));
            addLoadingFooter();
        }
    }

    /**
     * Needs more than one row; the first tick comes 3000 ms later and AutoPlayHandler re-posts
     * after each tick.
     */
    public void startAutoPlay() {
        if(audioAdapter.getItemCount()>1) {
            if(!autoPlayActive) {
                autoPlayActive = true;
                autoPlayHandler.sendEmptyMessageDelayed(0, 3000);
            }
        }
    }

    /**
     * Clearing animating lets a later step or click run even if a scroll animation was cut off.
     */
    public void stopAutoPlay(){
        autoPlayHandler.removeCallbacksAndMessages(null);
        autoPlayActive = false;
        animating = false;
    }

    /**
     * 释放所有资源
     *
     */
    public void release(){
        // Flags and height are not reset here; bindAdapter's resetState does that.
        releaseCurrentHolder();
        autoPlayHandler.removeCallbacksAndMessages(null);
        if(scrollAnimator!=null)scrollAnimator.cancel();
        if(heightAnimator!=null)heightAnimator.cancel();
        if(moveAnimator!=null)moveAnimator.cancel();
    }

    @Override
    public void onItemClick(AudioViewHolder holder, int position,boolean isAutoPlay) {
        // autoScrollEnabled is cleared only for comments whose audio is no longer posting.
        if(!holder.getComment().isAudioPosting()){// 发布成功才可以滚动
            autoScrollEnabled = false;
        }
        // A click during a running auto-scroll animation is dropped.
        if(animating){
            return;
        }
        if(!isAutoPlay) {// 自动播放时，才不发打点
            CommentSDK.getInstance().dispatch("click_play_audio_c");
        }
        // Blocks all later auto-scroll steps until resetState.
        playRequested = true;
        if(!autoPlayActive) {
            currentPlayingPosition = position;
            playHolder(holder);
        }else{
            // 正在自动播放中
            stopAutoPlay();
            // During auto play a clicked row other than 0 is moved to the top and played there;
            // row 0 simply plays.
            if(position!=0){
                moveItemToTop(position);
                post(new Runnable() {
                    @Override
                    public void run() {
                        AudioViewHolder audioViewHolder = (AudioViewHolder) findViewHolderForAdapterPosition(0);
                        playHolder(audioViewHolder);
                    }
                });
            }else{
                currentPlayingPosition = position;
                playHolder(holder);
            }
        }
    }

    /**
     * Rebinding the same adapter only calls notifyDataSetChanged(). commentTotalNumber is the upper bound used by
     * loadMoreIfNeeded.
     */
    public void bindAdapter(AudioAdapter adapter, int commentTotalNumber) {
        resetState();
        this.commentTotalNumber = commentTotalNumber;
        if(adapter != audioAdapter){
            audioAdapter = adapter;
            super.setAdapter(audioAdapter);
        }else{
            if(audioAdapter!=null)audioAdapter.notifyDataSetChanged();
        }
        if(audioAdapter!=null){
            // The recycler becomes the data listener, so holder clicks come back to onItemClick.
            audioAdapter.setDataListener(this);
        }
    }

    @Override
    public void setComments(List<Comment> comments) {
        removeLoadingFooter();
        if(CollectionUtils.isEmpty(comments)){
            addTipsFooter();
        }else{
            audioAdapter.appendComments(comments);
        }
    }

    public AudioAdapter getAudioAdapter(){
        return audioAdapter;
    }

    public int getCurrentPlayingPosition() {
        return currentPlayingPosition;
    }

    /**
     * Touch events are neither intercepted nor handled here, so taps still reach the child views
     * while swipes never scroll the list.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }

    /**
     * bindAdapter also resets state and sets the data listener; this plain override does neither.
     */
    @Deprecated
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Only moves the paging limit; unlike bindAdapter it keeps all playback state.
     */
    public void setCommentTotalNumber(int commentTotalNumber) {
        this.commentTotalNumber = commentTotalNumber;
    }

    /**
     * Holds the view weakly so queued messages do not keep it alive; once the view is gone the
     * tick stops re-posting.
     */
    private static class AutoPlayHandler extends Handler{
        final WeakReference<AudioRecyclerView> viewRef;

        private AutoPlayHandler(AudioRecyclerView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if(viewRef.get() != null){
                viewRef.get().scrollToNextItem();
                sendEmptyMessageDelayed(0,3000);
            }
        }
    }

    /**
     * Attaches this view to the presenter so page results come back through setComments.
     */
    public void setPresenter(AudioPresenter presenter){
        this.presenter = presenter;
        this.presenter.attach(getContext(),this);
    }

    /**
     * autoScrollEnabled is read only through isAutoScrollEnabled.
     */
    public void enableAutoScroll(){
        autoScrollEnabled = true;
    }

    public boolean isAutoScrollEnabled(){
        return autoScrollEnabled;
    }
}
