package com.belvalin.comment;

import android.view.ViewGroup;

import com.brivotec.comment.display.AudioDisplayController;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.comments.CommentMapper;
import com.belvalin.voiceguide.VoiceGuide;

import java.util.ArrayList;

public class NewsCommentDisplay extends AudioDisplayController {

    public boolean showComments(ViewGroup parent, NewsItem news, int bottomMargin) {
        if (news == null) {
            return false;
        }
        // A null comment list is replaced with an empty one, so show always gets a list.
        if (news.comments == null) {
            news.comments = new ArrayList<>();
        }
        this.bottomMargin = bottomMargin;
        boolean result = show(parent, CommentMapper.toComment(news), news.comments, news.playCount);
        // The voice guide appears only when comments were actually shown.
        if (result) {
            new VoiceGuide().showVoiceGuide(parent);
        }
        return result;
    }
}
