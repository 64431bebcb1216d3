/*
 * Runs a fill-in-the-blank spelling quiz over a word list chosen by the stored "listsource"
 * setting: bookmarks, history or a dictionary category. onCreate loads the list, wires the
 * listeners and calls showNextQuestion. showNextQuestion picks an unanswered word through
 * pickNextWord, blanks two of its letters with generateChoices and offers six letter boxes. The
 * shared checkbox listener grades the word once two boxes are checked, and the next button records
 * a miss; either way the result goes into answers. finishRound turns answers into a percentage,
 * saves a new best score per list in "score_fill" preferences, and offers a restart or exit.
 */
package com.eltetec.ecdict;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.favorites.AppSettings;

import com.eltetec.ecdict.util.AdManager;
import com.eltetec.ecdict.util.AudioPlayTask;
import com.eltetec.ecdict.util.ChineseConverter;
import com.eltetec.ecdict.util.DictDatabase;
import com.eltetec.ecdict.util.SpanBuilder;
import com.eltetec.ecdict.util.WordEntry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RemindFillActivity extends AppCompatActivity {

    /**
     * Word source: 0 is bookmarks, 1 is history, 2 and up select
     * AppSettings.categoryKeys[listSource - 2]; it also indexes the ";"-separated favorites_list
     * string and is the key for the saved best score.
     */
    private int listSource;
    private String listName;

    /**
     * Size of words, fixed after onCreate; a round ends once answers holds this many entries.
     */
    private int wordCount;
    private List<String> words;
    /**
     * The current word with its two blanked characters shown as " _ "; the checkbox listener fills
     * the blanks with the picked letters and compares the result with the real word.
     */
    private String blankedWord;
    private WordEntry currentWord;

    /**
     * Result of generateChoices: the positions of the two blanked characters, then four distractor
     * letter codes.
     */
    private int[] blankIndices;
    /**
     * The two correct characters and the four distractors as char codes, sorted ascending so the
     * right letters do not always sit first; entry i is the label of option box i.
     */
    private int[] choices;
    private Random random = new Random();

    private TextView titleView;
    private TextView wordView, chineseView;
    /**
     * Set when the pronunciation is played and reset for each question; a correct answer given
     * after listening is stored as result 3, which counts as half a point.
     */
    private boolean soundPlayed = false;
    private int bestScore = 0;
    private CheckBox option1, option2, option3, option4, option5, option6;
    private ImageButton bookmarkButton, soundButton;
    private Button returnButton;
    private Button nextButton;

    /**
     * Minimum number of answered words before finishing shows a score; with fewer answers,
     * finishing just closes the screen.
     */
    private int passScore = 10;

    /**
     * Mirrors which of the six boxes are checked, so the listener can spot a second pick by
     * finding another checked box.
     */
    private boolean[] optionChecked = new boolean[]{false, false, false, false, false, false};

    // word -> result: 1 right, 2 wrong, 3 right after playing the sound
    private Map<String, Integer> answers = new HashMap<String, Integer>();

    /**
     * Asks before leaving. The message depends on whether at least passScore words are answered,
     * and "*" in the confirm_over text is replaced by passScore. Choosing "over" calls
     * finishRound, while "continue" only closes the dialog.
     */
    private void showQuitDialog() {
        AlertDialog.Builder builder = AppSettings.createAlertDialogBuilder(this);

        builder.setTitle(R.string.alert);
        if (answers.size() >= passScore) {
            builder.setMessage(R.string.confirm_getscore);
        } else {
            builder.setMessage(getString(R.string.confirm_over).replace("*", "" + passScore));
        }

        builder.setPositiveButton(R.string.over, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishRound();
            }
        });
        builder.setNegativeButton(R.string.continue_go, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

    private void exitWithAnimation() {
        finish();
        overridePendingTransition(R.anim.delayanim, R.anim.push_left_out);
    }

    /**
     * True for characters that trim removes (code points up to the space), so spaces in phrases
     * are never chosen as blanks.
     */
    private boolean isBlankChar(char c) {
        return ("" + c).trim().isEmpty();
    }

    /**
     * Maps 0 to 5 onto the six boxes and anything else to null.
     */
    private CheckBox getOptionBox(int index) {
        switch (index) {
            case 0:
                return option1;
            case 1:
                return option2;
            case 2:
                return option3;
            case 3:
                return option4;
            case 4:
                return option5;
            case 5:
                return option6;
            default:
                return null;
        }
    }

    /**
     * Returns {i1, i2, d1, d2, d3, d4}. i1 is a random non-blank index, drawn again by recursion
     * until one is found, so the word needs at least one non-blank character. For example, "cat"
     * could give i1 = 0 and i2 = 2, with four distractors drawn from every letter except 'c' and
     * 't'.
     */
    private int[] generateChoices(String word) {
        int length = word.length();
        int i1 = random.nextInt(length);
        if (isBlankChar(word.charAt(i1))) {
            return generateChoices(word);
        }

        int i2 = random.nextInt(length);
        int count = 0;
        // At most three extra random draws for a second index that differs from i1 and is not
        // blank.
        while (count < 3 && (i1 == i2 || isBlankChar(word.charAt(i2)))) {
            i2 = random.nextInt(length);
            count++;
        }

        // If random draws failed, take the first index scanning from the start that is neither i1
        // nor blank.
        if (i1 == i2 || isBlankChar(word.charAt(i2))) {
            for (int i = 0; i < length; i++) {
                if (i1 == i || isBlankChar(word.charAt(i))) {
                    continue;
                }
                i2 = i;

                break;
            }
        }

        int[] result = new int[]{i1, i2, 0, 0, 0, 0};

        // Each distractor is a lowercase letter, 97 + 0..25 being 'a' to 'z', different from both
        // answer characters; up to 100 draws each, and a slot stays 0 if all draws match.
        // Distractors may repeat one another.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 100; j++) {

                int a = random.nextInt(26) + 97;
                if (a == word.charAt(i1) || a == word.charAt(i2)) {
                    continue;
                }

                result[2 + i] = a;
                break;
            }
        }

        return result;
    }

    /**
     * Once more than two thirds of the words are answered, it takes the first unanswered word in
     * list order instead of retrying random picks. With integer math and 30 words, this starts
     * when count exceeds 20. Before that, it draws a random index and recurses whenever the word
     * was already answered.
     */
    private WordEntry pickNextWord() {
        int count = answers.size();
        WordEntry entry = null;

        if (count > 2 * wordCount / 3) {
            for (int i = 0; i < wordCount; i++) {
                if (!answers.containsKey(words.get(i))) {
                    String word = words.get(i);
                    entry = DictDatabase.getInstance().lookupWord(this, word, false);
                    break;
                }
            }
        } else {
            String word = words.get(random.nextInt(wordCount));
            if (!answers.containsKey(word)) {
                entry = DictDatabase.getInstance().lookupWord(this, word, false);
            } else {
                return pickNextWord();
            }
        }

        return entry;
    }

    /**
     * Ends the round when every word has a result. The title shows the question number, so with 2
     * answers out of 25 it reads "(3/25) " plus the list name.
     */
    private void showNextQuestion() {
        if (answers.size() == wordCount) {
            finishRound();
            return;
        }

        currentWord = pickNextWord();
        soundPlayed = false;

        titleView.setText("(" + (answers.size() + 1) + "/" + wordCount + ") " + listName);

        // A non-zero timestamp under the word in "bookmark" preferences means it is bookmarked.
        // The tag records what a tap will do: true adds the bookmark, false removes it.
        if (getSharedPreferences("bookmark", MODE_PRIVATE).getLong(currentWord.getWord(), 0) != 0) {
            bookmarkButton.setTag(false);
            bookmarkButton.setImageResource(R.drawable.icon_favorite_select);
            bookmarkButton.getBackground().setAlpha(100);
        } else {
            bookmarkButton.setTag(true);
            bookmarkButton.setImageResource(R.drawable.icon_favorite);
            bookmarkButton.getBackground().setAlpha(255);
        }
        blankIndices = generateChoices(currentWord.getWord());
        blankedWord = currentWord.getWord();
        // Each blank is a length-preserving one-character swap, so the second index is still valid
        // after the first; only then is each "_" widened. For "cat" with indices 0 and 2: "_at",
        // then "_a_", then " _ a _ ".
        blankedWord = blankedWord.substring(0, blankIndices[0]) + "_" + blankedWord.substring(blankIndices[0] + 1, blankedWord.length());
        blankedWord = blankedWord.substring(0, blankIndices[1]) + "_" + blankedWord.substring(blankIndices[1] + 1, blankedWord.length());
        blankedWord = blankedWord.replace("_", " _ ");
        wordView.setText(blankedWord);

        String translation = SpanBuilder.extractShortTranslations(currentWord.getDefinitions());
        // Translations are converted to simplified Chinese unless the traditional setting is on.
        if (!AppSettings.isTraditionalChinese()) {
            translation = ChineseConverter.toSimplified(translation);
        }
        chineseView.setText(translation);

        choices = new int[]{currentWord.getWord().charAt(blankIndices[0]), currentWord.getWord().charAt(blankIndices[1]), blankIndices[2], blankIndices[3], blankIndices[4], blankIndices[5]};

        Arrays.sort(choices);

        for (int i = 0; i < 6; i++) {
            try {
                getOptionBox(i).setText("" + (char) choices[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            resetOption(i);
        }
    }

    /**
     * Restores the normal colour, enables the box and unchecks it; optionChecked is cleared here
     * as well, so the flag is reset even when unchecking fires no listener.
     */
    private void resetOption(int i) {
        CheckBox optionBox = getOptionBox(i);
        try {
            optionBox.setTextColor(ContextCompat.getColor(this, R.color.option_normal));
            optionBox.setEnabled(true);
            optionBox.setChecked(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        optionChecked[i] = false;
    }

    /**
     * With fewer than passScore answers it simply exits. Otherwise it builds a non-cancelable
     * score dialog.
     */
    private void finishRound() {
        if (answers.size() < passScore) {
            exitWithAnimation();
            return;
        }

        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setContentView(R.layout.score_dialog);

        final View scoreView = window.findViewById(R.id.ll_score);
        final LinearLayout adContainer = (LinearLayout) window.findViewById(R.id.ll_ad_container);

        final TextView bestScoreView = (TextView) window.findViewById(R.id.tv_best_score);
        final ImageView newView = (ImageView) window.findViewById(R.id.iv_new);
        final TextView score1View = (TextView) window.findViewById(R.id.tv_score1);
        final TextView levelView = (TextView) window.findViewById(R.id.tv_level);
        final TextView scoreTwoView = (TextView) window.findViewById(R.id.tv_score2);
        final TextView rightView = (TextView) window.findViewById(R.id.tv_score_right);
        final TextView errorView = (TextView) window.findViewById(R.id.tv_score_error);
        final TextView alertView = (TextView) window.findViewById(R.id.tv_score_alert);
        final ImageButton enlargeButton = (ImageButton) window.findViewById(R.id.btn_enlarge);

        final Button resetButton = (Button) window.findViewById(R.id.btn_reset);
        final Button overButton = (Button) window.findViewById(R.id.btn_over);

        // When a native ad is placed, the small score panel beside it is shown; otherwise the
        // large score view is shown alone.
        if (AppSettings.adsEnabled && AdManager.getInstance()
            .addNativeAd(this, adContainer)) {
            scoreView.setVisibility(View.VISIBLE);
            scoreTwoView.setVisibility(View.INVISIBLE);
        } else {
            scoreView.setVisibility(View.INVISIBLE);
            scoreTwoView.setVisibility(View.VISIBLE);
        }

        // Tallies the results stored in answers: 1 is right, 2 is wrong, 3 is right after
        // listening.
        int rightCount = 0;
        int halfRightCount = 0;
        int errorCount = 0;
        for (String word : answers.keySet()) {
            switch (answers.get(word)) {
                case 1:
                    rightCount++;
                    break;
                case 2:
                    errorCount++;
                    break;
                case 3:
                    halfRightCount++;
                    break;
            }
        }

        alertView.setVisibility(View.VISIBLE);

        // Score = (right + 0.5 × half-right) / answered × 100, rounded half up. For example, 8
        // right, 2 half-right and 2 wrong out of 12 gives 9 / 12 × 100 = 75.
        float s = (float) (rightCount + halfRightCount * 0.5) / answers.size() * 100;

        s = Float.parseFloat(new BigDecimal(s).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
        // Only a higher score is saved, under listSource as a string, and the "new" badge is shown
        // with it.
        if (s > bestScore) {
            bestScore = (int) s;
            getSharedPreferences("score_fill", MODE_PRIVATE).edit().putInt("" + listSource, bestScore).commit();
            newView.setVisibility(View.VISIBLE);
        } else {
            newView.setVisibility(View.GONE);
        }

        bestScoreView.setText(getString(R.string.best) + ": " + bestScore);
        score1View.setText("" + (int) s);
        levelView.setText(listName);
        scoreTwoView.setText("" + (int) s);
        rightView.setText("" + rightCount);
        errorView.setText("" + errorCount);
        alertView.setText("" + halfRightCount);

        // Hides the ad panel and shows the large score instead.
        enlargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scoreView.setVisibility(View.INVISIBLE);
                    scoreTwoView.setVisibility(View.VISIBLE);
                    adContainer.removeAllViews();
                }
            });

        // Restarts with the same word list: answers is cleared, and bestScore keeps any value just
        // saved.
        resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    answers.clear();
                    showNextQuestion();
                }
            });

        overButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                    overridePendingTransition(R.anim.delayanim, R.anim.push_left_out);
                }
            });

        // Not cancelable, so the user has to choose reset or over.
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Loads the word list, and closes at once if it has fewer than 10 words, before any layout is
     * set. It then binds the views, installs the listeners and shows the first question.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The list choice comes from the "config" preferences, and 0 (bookmarks) is the default.
        listSource = getSharedPreferences("config", Context.MODE_PRIVATE).getInt("listsource", 0);

        words = new ArrayList<String>();
        // Bookmark and history words are the keys of their preference maps, filtered by
        // WordEntry.filterAlphabetKeys. Category words come from rows of the "book" table whose
        // category column equals 1. A listSource beyond the categories leaves the list empty.
        if (listSource == 0) {
            words = WordEntry.filterAlphabetKeys(
                (Map<String, Long>) getSharedPreferences("bookmark", MODE_PRIVATE).getAll());
        } else if (listSource == 1) {
            words = WordEntry.filterAlphabetKeys(
                (Map<String, Long>) getSharedPreferences("history", MODE_PRIVATE).getAll());
        } else if (listSource - 2 < AppSettings.categoryKeys.length) {
            int index = listSource - 2;
            String categoryKey = AppSettings.categoryKeys[index];
            String selection = categoryKey + " = 1";
            Cursor cursor = DictDatabase.getInstance().getDatabase().query("book",
                        new String[]{"word"}, selection, null, null, null, null, null);
            while (cursor.moveToNext()) {
                words.add(cursor.getString(0));
            }
            cursor.close();
        }
        wordCount = words.size();
        if (wordCount < 10) {
            finish();
            return;
        }

        // Picks this list's display name from the ";"-separated favorites_list string, using
        // listSource as the index.
        listName = getString(R.string.favorites_list).split(";")[listSource];
        bestScore = getSharedPreferences("score_fill", MODE_PRIVATE).getInt("" + listSource, 0);

        setContentView(R.layout.activity_remind_fill);

        returnButton = (Button) findViewById(R.id.btn_return);
        titleView = (TextView) findViewById(R.id.tv_title);
        bookmarkButton = (ImageButton) findViewById(R.id.ibtn_bookmarkadd);
        wordView = (TextView) findViewById(R.id.tv_word);
        chineseView = (TextView) findViewById(R.id.tv_chinese);

        option1 = (CheckBox) findViewById(R.id.cb_option1);
        option2 = (CheckBox) findViewById(R.id.cb_option2);
        option3 = (CheckBox) findViewById(R.id.cb_option3);
        option4 = (CheckBox) findViewById(R.id.cb_option4);
        option5 = (CheckBox) findViewById(R.id.cb_option5);
        option6 = (CheckBox) findViewById(R.id.cb_option6);
        soundButton = (ImageButton) findViewById(R.id.btn_sound);
        nextButton = (Button) findViewById(R.id.btn_next);

        returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showQuitDialog();
                }
            });

        // Toggles the bookmark; adding stores the current time, which gives the non-zero value
        // that showNextQuestion checks for.
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((boolean) bookmarkButton.getTag()) {
                        getSharedPreferences("bookmark", MODE_PRIVATE).edit().putLong(currentWord.getWord(), new Date().getTime()).commit();
                        bookmarkButton.setTag(false);
                        bookmarkButton.setImageResource(R.drawable.icon_favorite_select);
                        bookmarkButton.getBackground().setAlpha(100);
                    } else {
                        getSharedPreferences("bookmark", MODE_PRIVATE).edit().remove(currentWord.getWord()).commit();
                        bookmarkButton.setTag(true);
                        bookmarkButton.setImageResource(R.drawable.icon_favorite);
                        bookmarkButton.getBackground().setAlpha(255);
                    }

                }
            });

        // Plays the pronunciation and marks the question as heard, so a correct answer now earns
        // half credit.
        soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AudioPlayTask(RemindFillActivity.this).execute(
                        currentWord.getWord(), "en");
                    soundPlayed = true;
                }
            });

        // Skipping records the word as wrong (2) and moves on.
        nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    answers.put(currentWord.getWord(), 2);
                    showNextQuestion();
                }
            });

        // Checking a box turns it to the "right" colour and records it. When a second box is
        // checked while another is already checked, the word is revealed and all boxes are
        // disabled. The other checked box with the lowest index supplies the first blank and the
        // box just checked supplies the second.
        CompoundButton.OnCheckedChangeListener onCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                final int id = (int) checkBox.getTag();
                if (isChecked) {
                    checkBox.setTextColor(ContextCompat.getColor(RemindFillActivity.this, R.color.option_right));

                    for (int i = 0; i < optionChecked.length; i++) {
                        if (optionChecked[i] && id != i) {
                            wordView.setText(currentWord.getWord());

                            for (int j = 0; j < 6; j++) {
                                getOptionBox(j).setEnabled(false);
                            }

                            char c1 = (char) choices[i];
                            char c2 = (char) choices[id];
                            blankedWord = blankedWord.replaceFirst(" _ ", "" + c1);
                            blankedWord = blankedWord.replaceFirst(" _ ", "" + c2);
                            // On a match the next button is locked, and the next question follows
                            // after 500 ms so the revealed word stays visible briefly.
                            if (blankedWord.equals(currentWord.getWord())) {
                                nextButton.setEnabled(false);
                                if (soundPlayed) {
                                    answers.put(currentWord.getWord(), 3);
                                } else {
                                    answers.put(currentWord.getWord(), 1);
                                }

                                new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            showNextQuestion();
                                            nextButton.setEnabled(true);
                                        }
                                    }, 500);
                            } else {
                                answers.put(currentWord.getWord(), 2);
                                getOptionBox(i).setTextColor(ContextCompat.getColor(
                                        RemindFillActivity.this, R.color.option_error));
                                getOptionBox(id).setTextColor(ContextCompat.getColor(
                                        RemindFillActivity.this, R.color.option_error));
                            }

                            // Leaves without updating optionChecked[id]; the boxes are disabled
                            // now, and resetOption clears every flag for the next question.
                            return;
                        }
                    }
                } else {
                    checkBox.setTextColor(ContextCompat.getColor(RemindFillActivity.this, R.color.option_normal));
                }

                optionChecked[id] = isChecked;
            }
        };

        // Each box is tagged with its index, which the listener reads back as id to find its flag
        // and its letter in choices.
        for (int i = 0; i < 6; i++) {
            CheckBox option = getOptionBox(i);
            option.setTag(i);
            option.setOnCheckedChangeListener(onCheckedListener);
        }

        showNextQuestion();
    }

    /**
     * Back opens the quit dialog instead of closing the screen straight away.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}
