package com.belvalin.mvp.ui.elections;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.R;
import com.belvalin.api.ElectionApi;
import com.belvalin.beans.Label;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.core.events.ShareEvent;
import com.belvalin.dialog.election.ElectionShareDialog;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.elections.preferences.ElectionPrefs;
import com.belvalin.mvp.ui.elections.widgets.ElectionLayout;
import com.belvalin.mvp.ui.elections.widgets.VoteView;
import com.belvalin.net.ApiResult;
import com.belvalin.support.ShareImageGenerator;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The "up-elections" channel page: the parties of the election, each with a vote button until the
 * user has voted in the current language. A vote is followed by its result image to share.
 */
public class ElectionFragment extends Fragment implements VoteView.VoteListener {
    private final ElectionApi electionApi = new ElectionApi();
    private ElectionLayout electionLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        electionLayout = (ElectionLayout) inflater.inflate(R.layout.fragment_election, container, false);
        electionApi.fetchElection(new ResponseCallback<JSONObject>() {
            @Override
            public void onResult(ApiResult result, JSONObject response) {
                showParties(new ElectionApi.CandidateParser().parse(response));
            }
        });
        EventBus.getDefault().register(this);
        return electionLayout;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void showParties(List<Label> parties) {
        if (!isAdded() || parties.isEmpty()) return;
        final boolean voted = !TextUtils.isEmpty(ElectionPrefs.getVotedParty(getContext()));
        electionLayout.setAdapter(new ElectionLayout.ElectionLayoutAdapter(parties) {
            @Override
            protected View createView(ViewGroup parent, int position) {
                VoteView view = (VoteView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_election_vote, parent, false);
                view.bind(getItem(position));
                view.setVoteListener(ElectionFragment.this);
                if (voted) view.hideVoteButton();
                return view;
            }
        });
    }

    @Override
    public void onVote(final Label party) {
        electionApi.saveParty(party.url, new BooleanCallback() {
            @Override
            public void onResult(ApiResult result, Boolean success) {
                if (getContext() == null || success == null || !success) return;
                if (LanguageManager.getInstance().isHindi(getContext())) {
                    ElectionPrefs.markHiVoted(getContext());
                    ElectionPrefs.setHiVotedParty(getContext(), party.url);
                } else {
                    ElectionPrefs.markEnVoted(getContext());
                    ElectionPrefs.setEnVotedParty(getContext(), party.url);
                }
                for (int i = 0; i < electionLayout.getChildCount(); i++) {
                    ((VoteView) electionLayout.getChildAt(i)).hideVoteButton();
                }
                showShareDialog(party.url);
            }
        });
    }

    private void showShareDialog(String party) {
        String text = getString(R.string.voted_title, party);
        ShareImageGenerator.getInstance().generate(getContext(), text, text,
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_watermark_applogo));
        File image = ShareImageGenerator.getInstance().getSavedFile();
        ElectionShareDialog dialog = new ElectionShareDialog(getContext());
        if (image != null) {
            dialog.setResultBitmap(BitmapFactory.decodeFile(image.getPath()));
        }
        dialog.show();
    }

    /**
     * The share dialog's buttons: 2 WhatsApp, 3 Facebook, with the saved result image.
     */
    public void onEventMainThread(ShareEvent event) {
        File image = ShareImageGenerator.getInstance().getSavedFile();
        if (image == null || !(getActivity() instanceof BaseLoginActivity)) return;
        if (event.type == 2) {
            ((BaseLoginActivity) getActivity()).getSocialPresenter().shareElectionToWhatsApp(image,
                    getString(R.string.voted_title, ElectionPrefs.getVotedParty(getContext())));
        } else if (event.type == 3) {
            ((BaseLoginActivity) getActivity()).getSocialPresenter().shareImageToFacebook(image);
        }
    }
}
