/*
 * Displays the entry for AppSettings.wordList at wordIndex; the caller fills both before starting
 * the activity. Prev and next move the shared index and call showWord. showWord looks the word up,
 * renders its spans, records the word in the history and refreshes the bookmark icon. Bookmarks
 * live in prefs "bookmark" as word to time, and Chinese entries also store pinyin in
 * "bookmark_voice". The ad slot is filled once in onCreate; its close button offers a rewarded
 * video, and accepting it hides the slot.
 */
package com.eltetec.ecdict;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.eltetec.ecdict.util.AdManager;
import com.eltetec.ecdict.util.AudioPlayTask;
import com.eltetec.ecdict.util.DictDatabase;
import com.eltetec.ecdict.util.SpanBuilder;
import com.eltetec.ecdict.util.WordEntry;

import app.favorites.AppSettings;

import java.util.Date;

/**
 * 单词详情界面: shows one word of AppSettings.wordList, starting at AppSettings.wordIndex, and
 * steps through the list with the previous and next buttons.
 */
public class DetailActivity extends AppCompatActivity {
    private String word;
    /**
     * May be null: the handlers below treat a null entry as not Chinese.
     */
    private WordEntry entry;

    private TextView titleView;
    private Button prevButton;
    private Button nextButton;
    private ImageButton bookmarkButton;
    private LinearLayout contentLayout;
    private LinearLayout adContainer;
    private Button adCloseButton;

    /**
     * The exit animation is set after finish so it applies to this transition.
     */
    private void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.delayanim, R.anim.push_left_out);
    }

    // The tag holds what a click will do: true adds the bookmark, false removes it.
    private void showBookmark(boolean bookmarked) {
        bookmarkButton.setTag(!bookmarked);
        bookmarkButton.setImageResource(bookmarked ? R.drawable.icon_favorite_select : R.drawable.icon_favorite);
        // A bookmarked star dims its background to alpha 100 of 255.
        bookmarkButton.getBackground().setAlpha(bookmarked ? 100 : 255);
    }

    private void showWord() {
        word = AppSettings.wordList.get(AppSettings.wordIndex);
        entry = DictDatabase.getInstance().lookupWord(this, word, false);

        // For example, index 1 in a list of 6 words shows "(2/6)".
        titleView.setText("(" + (AppSettings.wordIndex + 1) + "/" + AppSettings.wordList.size() + ")");
        // These enabled states are the only bounds on wordIndex. With a single word, both buttons
        // are disabled.
        prevButton.setEnabled(AppSettings.wordIndex > 0);
        nextButton.setEnabled(AppSettings.wordIndex < AppSettings.wordList.size() - 1);

        // Cleared first so that stepping to another word does not stack the entries.
        contentLayout.removeAllViews();
        for (SpannableStringBuilder span : SpanBuilder.buildSpans(entry)) {
            TextView textView = new TextView(this);
            textView.setText(span);
            contentLayout.addView(textView);
        }

        // Every word shown goes to the history as word -> time shown.
        getSharedPreferences("history", MODE_PRIVATE).edit().putLong(word, new Date().getTime()).commit();
        // A missing key reads as 0, which means not bookmarked.
        showBookmark(getSharedPreferences("bookmark", MODE_PRIVATE).getLong(word, 0) != 0);
    }

    private void showPauseAdsDialog() {
        AlertDialog.Builder builder = AppSettings.createAlertDialogBuilder(this);
        builder.setTitle(R.string.alert);
        builder.setMessage(R.string.detail_pause_ads);
        builder.setPositiveButton(R.string.watch_video, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The slot is emptied and hidden as soon as the positive button is pressed.
                // onCreate fills it again the next time the activity opens, if ads are enabled.
                AdManager.getInstance().showRewardedAd(DetailActivity.this);
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
                adCloseButton.setVisibility(View.GONE);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Needs the shown dialog: it labels the positive button while the video loads.
        AdManager.getInstance().preloadRewardedAd(this, dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent status bar flag is only set on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_detail);
        Button returnButton = (Button) findViewById(R.id.btn_return);
        titleView = (TextView) findViewById(R.id.tv_title);
        prevButton = (Button) findViewById(R.id.btn_prev);
        nextButton = (Button) findViewById(R.id.btn_next);
        bookmarkButton = (ImageButton) findViewById(R.id.ibtn_bookmarkadd);
        ImageButton soundButton = (ImageButton) findViewById(R.id.btn_sound);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        adContainer = (LinearLayout) findViewById(R.id.ll_ad_container);
        adCloseButton = (Button) findViewById(R.id.btn_ad_close);

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No bounds check is done here; the button enabled states set in showWord keep the
                // index in range.
                AppSettings.wordIndex--;
                showWord();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.wordIndex++;
                showWord();
            }
        });

        //收藏按钮
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Chinese entry also keeps its pinyin in bookmark_voice, which FavoritesFragment
                // sorts by. It is removed together with the bookmark.
                boolean chinese = entry != null && !entry.isDetailed();
                // This is the Boolean that showBookmark stored.
                if ((Boolean) v.getTag()) {
                    getSharedPreferences("bookmark", MODE_PRIVATE).edit().putLong(word, new Date().getTime()).commit();
                    if (chinese) {
                        getSharedPreferences("bookmark_voice", MODE_PRIVATE).edit().putString(word, entry.getPhonetic()).commit();
                    }
                    showBookmark(true);
                } else {
                    getSharedPreferences("bookmark", MODE_PRIVATE).edit().remove(word).commit();
                    // Both prefs are cleared even for English words. Removing a key that is absent
                    // changes nothing.
                    getSharedPreferences("bookmark_voice", MODE_PRIVATE).edit().remove(word).commit();
                    showBookmark(false);
                }
            }
        });

        //发音按钮
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "zh" is sent for entries that are not detailed, and "en" otherwise, including
                // for a null entry.
                new AudioPlayTask(DetailActivity.this).execute(word, entry != null && !entry.isDetailed() ? "zh" : "en");
            }
        });

        adCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPauseAdsDialog();
            }
        });

        // The ad is filled once here, not on every step: a native ad if one is preloaded, else a banner.
        if (AppSettings.adsEnabled) {
            if (!AdManager.getInstance().addNativeAd(this, adContainer)) {
                AdManager.getInstance().showBannerAd(this, adContainer);
            }
        } else {
            adContainer.setVisibility(View.GONE);
            adCloseButton.setVisibility(View.GONE);
        }

        // Runs last because it uses the views bound above.
        showWord();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up and consumed, so it gets the same exit animation as the return
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithAnimation();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}
