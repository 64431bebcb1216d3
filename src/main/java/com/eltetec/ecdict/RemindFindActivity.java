/*
 * Runs a four-choice vocabulary quiz over a word list taken from bookmarks, browsing history or
 * one category of the built-in book table, chosen by the "listsource" config value. Each question
 * shows either the short Chinese translation and asks for the English word, or the English word
 * and asks for its translation, as set by the "finden" intent extra. The other three options are
 * random distractors from the same list. Every word is recorded once in the answers map as 1
 * (right), 2 (wrong or skipped) or 3 (right after playing the sound), and nextQuestion keeps
 * drawing words not yet in that map. The result dialog turns those codes into a percentage, stores
 * a new best score per source and mode, and then either restarts the run or closes the screen.
 */
package com.eltetec.ecdict;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.eltetec.ecdict.util.AdManager;
import com.eltetec.ecdict.util.AudioPlayTask;
import com.eltetec.ecdict.util.ChineseConverter;
import com.eltetec.ecdict.util.DictDatabase;
import com.eltetec.ecdict.util.SpanBuilder;
import com.eltetec.ecdict.util.WordEntry;

import app.favorites.AppSettings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 提醒找词界面
 */
public class RemindFindActivity extends AppCompatActivity {
    /**
     * Shared by word selection, the position of the correct option and distractor picks.
     */
    private Random random = new Random();
    /**
     * Words of the chosen source, loaded once in onCreate; wordCount caches its size and bounds
     * every random index.
     */
    private List<String> wordList;
    /**
     * Keyed by word, so answering the same word again overwrites its code instead of adding an
     * entry; the map's size is the number of distinct words answered.
     */
    private Map<String, Integer> answers = new HashMap<String, Integer>();
    private int wordCount;

    /**
     * True means the question shows the translation and the options are English words; false means
     * the reverse.
     */
    private boolean findEnglish = true;

    private Button returnButton;
    private Button nextButton;
    private TextView titleView;
    private ImageButton bookmarkButton;
    private TextView wordView;
    private View option1Layout;
    private View option2Layout;
    private View option3Layout;
    private View option4Layout;
    private ImageView option1Image;
    private ImageView option2Image;
    private ImageView option3Image;
    private ImageView option4Image;
    private TextView option1Text;
    private TextView option2Text;
    private TextView option3Text;
    private TextView option4Text;

    /**
     * Position 0..3 of the right option for the current question, read by the option click
     * listener.
     */
    private int correctIndex;
    private ImageButton soundButton;
    /**
     * Cleared for each question and set by the sound button; it turns a right answer into code 3.
     */
    private boolean soundUsed = false;

    //原始提醒列表来源,0:收藏列表，1:浏览历史， 2以上为内置词库
    private int listSource;
    //原始提醒列表标题
    private String listTitle;
    private WordEntry currentWord;

    /**
     * Loaded in onCreate from the score preferences for this mode and source, and raised in
     * showResultDialog.
     */
    private int bestScore = 0;
    /**
     * Minimum number of answered words before a score is given; it matches the 10-word minimum
     * checked in onCreate.
     */
    private int passScore = 10;

    private void showExitDialog(){
        AlertDialog.Builder dialogBuilder = AppSettings.createAlertDialogBuilder(RemindFindActivity.this);
        dialogBuilder.setTitle(R.string.alert);
        // The message depends on whether enough words are answered to earn a score; in
        // confirm_over the "*" is replaced by the threshold, e.g. "*" becomes "10".
        if (answers.size() >= passScore) {
            dialogBuilder.setMessage(R.string.confirm_getscore);
        }else{
            dialogBuilder.setMessage(getString(R.string.confirm_over).replace("*",""+passScore));
        }
        dialogBuilder.setPositiveButton(R.string.over, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Below the threshold showResultDialog simply closes the screen, so "over" never
                // shows a score in that case.
                showResultDialog();
            }
        });
        // Continuing only dismisses the dialog and leaves the current question as it is.
        dialogBuilder.setNegativeButton(R.string.continue_go, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * overridePendingTransition is called right after finish so the given animations apply to this
     * exit.
     */
    private void finishWithAnimation(){
        finish();
        overridePendingTransition(R.anim.delayanim, R.anim.push_left_out);
    }

    /**
     * Maps a 0-based option index to its check icon; any other index gives null.
     */
    private ImageView getOptionImage(int optionNumber) {
        switch (optionNumber) {
            case 0:
                return option1Image;
            case 1:
                return option2Image;
            case 2:
                return option3Image;
            case 3:
                return option4Image;
            default:
                return null;
        }
    }

    /**
     * Maps a 0-based option index to its clickable row, which carries that index as its tag.
     */
    private View getOptionLayout(int optionNumber) {
        switch (optionNumber) {
            case 0:
                return option1Layout;
            case 1:
                return option2Layout;
            case 2:
                return option3Layout;
            case 3:
                return option4Layout;
            default:
                return null;
        }
    }

    //随机的选择一个干扰项
    private WordEntry pickDistractor(String excludedWord) {
        // Draws random words until one differs from the current word, retrying by recursion;
        // distractors may repeat each other or be words already answered.
        String temp = wordList.get(random.nextInt(wordCount));
        if (excludedWord.equals(temp)) {
            return pickDistractor(excludedWord);
        } else {
            return DictDatabase.getInstance().lookupWord(RemindFindActivity.this, temp, false);
        }
    }

    /**
     * Maps a 0-based option index to its label; any other index gives null.
     */
    private TextView getOptionText(int optionNumber) {
        switch (optionNumber) {
            case 0:
                return option1Text;
            case 1:
                return option2Text;
            case 2:
                return option3Text;
            case 3:
                return option4Text;
            default:
                return null;
        }
    }

    /**
     * Picks a word that is not yet a key in answers, randomly at first and then by scanning the
     * list in order.
     */
    private WordEntry pickUnansweredWord(){
        // Integer arithmetic: with 12 words 12*2/3 is 8, so from the ninth answer on, the first
        // unanswered word in list order is taken, which avoids ever more random misses.
        if(answers.size() > wordCount * 2/3){
            for (int i=0; i<wordCount; i++){
                if(!answers.containsKey(wordList.get(i))){
                    return DictDatabase.getInstance().lookupWord(RemindFindActivity.this, wordList.get(i), false);
                }
            }
        }else {
            // While most words are still open, a random draw usually hits one, and a hit on an
            // answered word just retries.
            String temp = wordList.get(random.nextInt(wordCount));
            if(!answers.containsKey( temp)){
                return DictDatabase.getInstance().lookupWord(RemindFindActivity.this, temp, false);
            }else{
                return pickUnansweredWord();
            }
        }
        // Reached only when the ordered scan finds no unanswered word.
        return null;
    }

    private void nextQuestion(){
        // When every word in the list has an answer the run ends with the result dialog.
        if(answers.size() == wordCount){
            showResultDialog();
        }else{
            currentWord = pickUnansweredWord();
            soundUsed = false;

            // Shows the position of the upcoming question, e.g. 3 answered out of 20 gives "(4/20)
            // " followed by the list title.
            titleView.setText("("+(answers.size()+1)+"/"+wordCount+") "+listTitle);
            SharedPreferences sharedPreferences = getSharedPreferences("bookmark", Context.MODE_PRIVATE);
            // Bookmark values are timestamps, so any nonzero value means the word is bookmarked;
            // the tag records the action a click should take (true adds, false removes).
            if (sharedPreferences.getLong(currentWord.getWord(), 0) != 0) {
                bookmarkButton.setTag(false);
                bookmarkButton.setImageResource(R.drawable.icon_favorite_select);
                bookmarkButton.getBackground().setAlpha(100);
            } else {
                bookmarkButton.setTag(true);
                bookmarkButton.setImageResource(R.drawable.icon_favorite);
                bookmarkButton.getBackground().setAlpha(255);
            }

            //求随机的正确的答案的位置
            correctIndex = random.nextInt(4);
            // In English-answer mode the sound button shows a question icon because playing the
            // word reveals the answer; the translation is converted to simplified characters
            // unless traditional is selected, and only this branch sets the 26sp size.
            if(findEnglish) {
                soundButton.setImageResource(R.drawable.icon_question);
                String translation = SpanBuilder.extractShortTranslations(currentWord.getDefinitions());
                if (!AppSettings.isTraditionalChinese()) {
                    translation = ChineseConverter.toSimplified(translation);
                }
                wordView.setText(translation);
                wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            } else{
                soundButton.setImageResource(R.drawable.icon_sound);
                wordView.setText(currentWord.getWord());
            }

            // Fills all four options; only correctIndex gets the current word's text and every
            // other position gets a distractor in the same form.
            for (int i = 0; i < 4; i++) {
                String option;
                if (i == correctIndex) {
                    if(findEnglish) {
                        option = currentWord.getWord();
                    }else{
                        option = SpanBuilder.extractShortTranslations(currentWord.getDefinitions());
                        if (!AppSettings.isTraditionalChinese()) {
                            option = ChineseConverter.toSimplified(option);
                        }
                    }
                } else {
                    if(findEnglish) {
                        option = pickDistractor(currentWord.getWord()).getWord();
                    } else{
                        String trans = SpanBuilder.extractShortTranslations(pickDistractor(currentWord.getWord()).getDefinitions());
                        if (!AppSettings.isTraditionalChinese()) {
                            trans = ChineseConverter.toSimplified(trans);
                        }
                        option = trans;
                    }
                }
                // A failure to set one label is printed and the remaining options are still
                // filled.
                try {
                    getOptionText(i).setText(option);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Clears the right or wrong marks and the disabled state left from the previous
                // question.
                resetOptionStyle(i);
            }
        }
    }

    /**
     * Restores the neutral colour, the unchecked icon and clickability of one option, printing any
     * failure instead of throwing.
     */
    private void resetOptionStyle(int index) {
        try {
            getOptionText(index).setTextColor(ContextCompat.getColor(RemindFindActivity.this, R.color.option_normal));
            getOptionImage(index).setImageResource(R.drawable.icon_nocheck);
            getOptionLayout(index).setEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showResultDialog() {
        // Runs with fewer answers than passScore close without a score.
        if (answers.size() < passScore){
            finishWithAnimation();
        }else {
            // Built as a plain titleless Dialog with a custom layout; requestFeature must come
            // before setContentView.
            final Dialog scoreDialog = new Dialog(this);
            Window window = scoreDialog.getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setContentView(R.layout.score_dialog);

            final View scoreView = window.findViewById(R.id.ll_score);
            final LinearLayout adContainer = (LinearLayout) window.findViewById(R.id.ll_ad_container);
            TextView bestScoreView = (TextView) window.findViewById(R.id.tv_best_score);
            ImageView newScoreView = (ImageView) window.findViewById(R.id.iv_new);
            TextView score1View = (TextView) window.findViewById(R.id.tv_score1);
            TextView levelView = (TextView) window.findViewById(R.id.tv_level);
            final TextView score2View = (TextView) window.findViewById(R.id.tv_score2);
            TextView rightView = (TextView) window.findViewById(R.id.tv_score_right);
            TextView errorView = (TextView) window.findViewById(R.id.tv_score_error);
            TextView alertView = (TextView) window.findViewById(R.id.tv_score_alert);
            ImageButton enlargeButton = (ImageButton) window.findViewById(R.id.btn_enlarge);
            Button resetButton = (Button) window.findViewById(R.id.btn_reset);
            Button overButton = (Button) window.findViewById(R.id.btn_over);

            // When a native ad is added, the score sits in the small panel beside it; otherwise
            // the large score view is shown alone.
            if (AppSettings.adsEnabled && AdManager.getInstance().addNativeAd(this, adContainer)){
                scoreView.setVisibility(View.VISIBLE);
                score2View.setVisibility(View.INVISIBLE);
            }else {
                scoreView.setVisibility(View.INVISIBLE);
                score2View.setVisibility(View.VISIBLE);
            }

            int scoreRight = 0;
            int scoreError = 0;
            int scoreAlert = 0;
            int score = 0;
            // Tallies the answer codes; codes other than 1, 2 and 3 are not counted.
            for(String word: answers.keySet()){
                switch (answers.get(word)){
                    case 1:
                        scoreRight += 1;
                        break;
                    case 2:
                        scoreError += 1;
                        break;
                    case 3:
                        scoreAlert += 1;
                        break;
                }
            }
            if(findEnglish) {
                alertView.setVisibility(View.VISIBLE);
                // A right answer after playing the sound counts half, e.g. 6 right, 2 with sound
                // and 4 wrong out of 12 gives (6+1)/12*100 = 58.33, rounded half up to 58.
                score = Integer.parseInt((new BigDecimal(((float) (scoreRight + scoreAlert * 0.5) / (float) answers.size()) * 100).setScale(0, BigDecimal.ROUND_HALF_UP)).toString());
            }else{
                alertView.setVisibility(View.GONE);
                //中英模式下听过发音答对也算答对
                scoreRight += scoreAlert;
                // E.g. 9 right plus 1 right with sound out of 12 gives 10/12*100 = 83.33, which
                // rounds to 83.
                score = Integer.parseInt((new BigDecimal(((float) scoreRight / (float) answers.size()) * 100).setScale(0, BigDecimal.ROUND_HALF_UP)).toString());
            }
            // Only a strictly higher score is saved, under the key made from listSource in a
            // separate preference file for each mode, and it shows the "new" mark.
            if (score > bestScore) {
                bestScore = score;
                //保存最高分
                if(findEnglish) {
                    getSharedPreferences("score_finden", Context.MODE_PRIVATE).edit().putInt("" + listSource, bestScore).commit();
                }else{
                    getSharedPreferences("score_findzh", Context.MODE_PRIVATE).edit().putInt("" + listSource, bestScore).commit();
                }
                newScoreView.setVisibility(View.VISIBLE);
            }else{
                newScoreView.setVisibility(View.GONE);
            }

            bestScoreView.setText(getString(R.string.best)+": "+bestScore);
            score1View.setText(""+score);
            levelView.setText(listTitle);
            score2View.setText("" + score);
            rightView.setText("" + scoreRight);
            errorView.setText("" + scoreError);
            alertView.setText("" + scoreAlert);

            // Hides the small score and the ad and shows the large score in their place.
            enlargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scoreView.setVisibility(View.INVISIBLE);
                    score2View.setVisibility(View.VISIBLE);
                    adContainer.removeAllViews();
                }
            });

            // Starts a fresh run on the same list; bestScore stays in memory, so the next run is
            // compared against the updated best.
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scoreDialog.dismiss();
                    answers.clear();
                    nextQuestion();
                }
            });

            // Closes the screen with the same exit animation as finishWithAnimation.
            overButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scoreDialog.dismiss();
                    finish();
                    overridePendingTransition(R.anim.delayanim, R.anim.push_left_out);
                }
            });
            // Not cancelable, so the user must choose either to restart or to finish.
            scoreDialog.setCancelable(false);
            scoreDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From KitKat on, the status bar is made translucent so the layout can extend beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        //提醒列表来源
        SharedPreferences setPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        // Defaults to 0, the bookmark list, when no source is configured.
        listSource = setPreferences.getInt("listsource", 0);

        //生成提醒单词列表
        wordList = new ArrayList<String>();
        if (listSource == 0) {
            // The bookmark and history preference files hold word keys with long values, which is
            // why the map is cast to Long values.
            wordList = WordEntry.filterAlphabetKeys((Map<String, Long>) getSharedPreferences("bookmark", Context.MODE_PRIVATE).getAll());
        } else if (listSource == 1) {
            wordList = WordEntry.filterAlphabetKeys((Map<String, Long>) getSharedPreferences("history", Context.MODE_PRIVATE).getAll());
        } else if (listSource - 2 < AppSettings.categoryKeys.length) {
            String source = AppSettings.categoryKeys[listSource - 2];
            String[] columns = {"word"};
            // Selects the words whose column named by the category key equals 1 in the book table.
            Cursor cursor = DictDatabase.getInstance().getDatabase().query("book", columns, source + " = 1", null, null, null, null, null);
            while (cursor.moveToNext()) {
                wordList.add(cursor.getString(0));
            }
            cursor.close();
        }
        wordCount = wordList.size();
        // Fewer than 10 words could never reach passScore, so no quiz is started.
        if (wordCount < 10){
            //列表单词少于10个时直接退出
            finish();
            return;
        }

        //来源列表标题
        String[] titles =  getString(R.string.favorites_list).split(";");
        // The resource holds the list titles separated by ";" in the same order as the source
        // values, so listSource indexes it directly.
        listTitle = titles[listSource];

        //选择中英还是英中
        findEnglish = getIntent().getBooleanExtra("finden", true);
        if(findEnglish) {
            //获取最好成绩
            bestScore = getSharedPreferences("score_finden", Context.MODE_PRIVATE).getInt("" + listSource, 0);
        } else {
            bestScore = getSharedPreferences("score_findzh", Context.MODE_PRIVATE).getInt("" + listSource, 0);
        }

        setContentView(R.layout.activity_remind_find);
        returnButton = (Button) findViewById(R.id.btn_return);
        titleView = (TextView) findViewById(R.id.tv_title);
        bookmarkButton = (ImageButton) findViewById(R.id.ibtn_bookmarkadd);
        wordView = (TextView) findViewById(R.id.tv_word);
        option1Layout = findViewById(R.id.ll_option1);
        option2Layout = findViewById(R.id.ll_option2);
        option3Layout = findViewById(R.id.ll_option3);
        option4Layout = findViewById(R.id.ll_option4);
        option1Image = (ImageView) findViewById(R.id.iv_option1);
        option2Image = (ImageView) findViewById(R.id.iv_option2);
        option3Image = (ImageView) findViewById(R.id.iv_option3);
        option4Image = (ImageView) findViewById(R.id.iv_option4);
        option1Text = (TextView) findViewById(R.id.tv_option1);
        option2Text = (TextView) findViewById(R.id.tv_option2);
        option3Text = (TextView) findViewById(R.id.tv_option3);
        option4Text = (TextView) findViewById(R.id.tv_option4);
        soundButton = (ImageButton) findViewById(R.id.btn_sound);
        nextButton = (Button) findViewById(R.id.btn_next);

        //返回按钮
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        //收藏按钮
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A true tag means the word is not bookmarked yet; adding stores the current time,
                // which nextQuestion reads as a nonzero value.
                if ((Boolean) v.getTag()) {
                    getSharedPreferences("bookmark", Context.MODE_PRIVATE).edit().putLong(currentWord.getWord(), new Date().getTime()).commit();
                    bookmarkButton.setTag(false);
                    bookmarkButton.setImageResource(R.drawable.icon_favorite_select);
                    bookmarkButton.getBackground().setAlpha(100);

                } else {
                    getSharedPreferences("bookmark", Context.MODE_PRIVATE).edit().remove(currentWord.getWord()).commit();
                    bookmarkButton.setTag(true);
                    bookmarkButton.setImageResource(R.drawable.icon_favorite);
                    bookmarkButton.getBackground().setAlpha(255);
                }
            }
        });

        //发音按钮
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the current English word; setting soundUsed makes a following right answer
                // count as code 3.
                new AudioPlayTask(RemindFindActivity.this).execute(currentWord.getWord(), "en");
                soundUsed = true;
            }
        });

        //跳过按钮
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping records the word as wrong; after a wrong pick this is also how the user
                // moves on, and it rewrites the same code 2.
                answers.put(currentWord.getWord(),2);
                nextQuestion();
            }
        });

        View.OnClickListener optionLayoutListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling every option allows only one pick per question until resetOptionStyle
                // re-enables them.
                for (int i = 0; i < 4; i++) {
                    getOptionLayout(i).setEnabled(false);
                }

                // The tag is the 0-based index set on each row in the loop below.
                int selectedOption = (Integer) view.getTag();
                // The right option is always highlighted, whether or not it was the one picked.
                getOptionText(correctIndex).setTextColor(ContextCompat.getColor(RemindFindActivity.this, R.color.option_right));
                getOptionImage(correctIndex).setImageResource(R.drawable.icon_right);
                if (selectedOption == correctIndex) {
                    // Skip stays disabled during the 500 ms pause so it cannot overwrite the right
                    // answer with code 2 or advance a second time before the delayed question.
                    nextButton.setEnabled(false);
                    if(soundUsed){
                        answers.put(currentWord.getWord(),3);
                    }else {
                        answers.put(currentWord.getWord(),1);
                    }
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            nextQuestion();
                            nextButton.setEnabled(true);
                        }
                    }, 500);
                } else {
                    // A wrong pick is recorded at once and marked red next to the green right
                    // option; the question stays on screen until Skip is pressed.
                    answers.put(currentWord.getWord(),2);
                    getOptionText(selectedOption).setTextColor(ContextCompat.getColor(RemindFindActivity.this, R.color.option_error));
                    getOptionImage(selectedOption).setImageResource(R.drawable.icon_error);
                }
            }
        };

        // Tags each row with its index so the shared listener knows which option was clicked.
        for (int i = 0; i < 4; i++) {
            View optionLayout = getOptionLayout(i);
            optionLayout.setTag(i);
            optionLayout.setOnClickListener(optionLayoutListener);
        }

        // Shows the first question once all views and listeners are ready.
        nextQuestion();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Back asks for confirmation through the exit dialog instead of closing the screen, and
        // the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}
