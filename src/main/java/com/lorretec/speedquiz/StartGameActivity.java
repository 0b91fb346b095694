/*
 * Runs one timed round of the quiz: it loads the level's questions and shows them one at a time.
 * It moves on when the player taps O or X, or tilts the phone past a roll threshold read from the
 * accelerometer and magnetometer. Each answer is scored, plays a sound and flashes the top layout.
 * After the 50th question, or when GameTimer runs out, the questions and tallies go to
 * ResultGameActivity and the activity finishes. Every resume shows a ready dialog whose dismissal
 * starts a new countdown from timeLeft, and onPause blocks input through isPaused and isSensing.
 */
package com.lorretec.speedquiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class StartGameActivity extends Activity implements SensorEventListener {
    private GameTimer timer;
    private SoundPlayer soundPlayer;		//  Sound Manager Class
    private QuizScore score;

    private int timeMinutes;
    private int level;
    /**
     * Index into database.questions of the question on screen; it starts at 0 and only moves
     * forward.
     */
    private int questionIndex;
    private TextView timeText;
    private TextView questionText;
    /**
     * Text size in px from the layout, captured before any fitting; every refit starts from it.
     */
    private float questionTextSize;
    private TextView correctText;
    private TextView wrongText;
    private Button xButton;
    private Button oButton;
    /**
     * While true, both answer paths return at once and GameTimer.onFinish does nothing.
     */
    private boolean isPaused;
    private int readyCount;
    /**
     * Milliseconds left, updated on every tick, so a new GameTimer can carry on from there after
     * the ready dialog.
     */
    private long timeLeft;
    private String[] levelNames = {"l0", "l1", "l2", "l3"};
    private QuestionDatabase database;
    /**
     * Stays 0 until onWindowFocusChanged reads the laid-out height, and fitTextSize does no
     * shrinking while it is 0.
     */
    private int questionHeight;
    private AlertDialog dialog = null;
    private float[] accelValues, magneticValues;
    private SensorManager sensorManager = null;
    private Sensor accelerometer = null, magnetometer = null;
    /**
     * Gates onSensorChanged; it is cleared after a tilt answer or an out-of-band reading and set
     * again by delayed handlers.
     */
    private Boolean isSensing = true;

    private Point screenSize = null;

    LinearLayout topLayout;
    /**
     * -1 at start, 0 once the roll is inside the neutral band, and 1 or 2 after a tilt counted as
     * correct or pass. Only state 0 allows a tilt answer, so the phone has to come back to the
     * band between answers.
     */
    private int sensorState = -1;

    // 화면 크기에 맞춰서 글자 크기 조절하기
    private static void fitTextSize(TextView t, float matchSize, int maxWidth, int maxHeight) {
        // Starts at matchSize px and shrinks by 10% per pass until the estimated wrapped lines
        // fit in maxHeight px. Below 1 (height 0 before layout), the text keeps the full size.
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, matchSize);
        if (maxHeight < 1)
            return;

        String text = t.getText().toString();
        Paint textPaint = t.getPaint();

        float width = textPaint.measureText(text);
        // The estimated line count is single-line width over available width: 900 px of text in
        // 690 px gives ceil(1.30) = 2, so shrinking starts.
        float lines = (width > 0) ? (float)Math.ceil(width / (double)maxWidth) : 1;
        if (lines < 2) {
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, matchSize);
            return;
        }

        // loop & reduce
        float currSize = matchSize;
        float height;
        do {
            currSize *= 0.9f;
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, currSize);

            width = textPaint.measureText(text);
            // Width is padded by 1.2 for wrapping slack. With maxHeight 300 and a 60 px line, the
            // limit is 300 / 66 ≈ 4.5, so the loop stops once the estimate is 4 lines or fewer.
            lines = (float)Math.ceil(width*1.2 / maxWidth);
            Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
            height = (metrics.descent - metrics.ascent);
        } while (lines > (float)(maxHeight/(height*1.1)));
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, currSize);
    }

    /**
     * Pass path, reached from the X button and from a tilt that takes the roll below 0.35 rad.
     */
    private void answerWrong() {
        if(isPaused)
            return;

		if(!getString(R.string.end_of_quiz).equals(database.questions[questionIndex]))
            score.recordWrong();
        // At index 49, the 50th question, 49 - 49 = 0 ends the round; earlier answers show the
        // next entry and refit it to the screen.
        if((QUIZ_ANSWER_COUNT - 1) - questionIndex <= 0) {
            isPaused = true;
            openResult();
            endGame();
        }
        else {
            questionText.setText(database.questions[++questionIndex]);
            fitTextSize(questionText, questionTextSize, screenSize.x - 30, questionHeight);
        }
        soundPlayer.play(4);

        // When sensing is off, as after a tilt answer, it is re-armed after 2000 ms on a pass,
        // against 700 ms on the correct path.
        if(!isSensing) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isSensing = true;
                }
            }, RETURN_SENSE_DELAY_LONG);
        }

        flashBackground(topLayout, R.color.alpha_red);
    }

    //  한 게임의 문제 수
	private static final int QUIZ_ANSWER_COUNT = 50;
    //  정답시 자동 reset 딜레이 시간 설정
    private static final int RETURN_SENSE_DELAY_SHORT = 700;
    private static final int RETURN_SENSE_DELAY_LONG = 2000;

    /**
     * Correct path, reached from the O button and from a tilt that takes the roll above 2.5 rad.
     * It mirrors answerWrong apart from scoring the answer correct and its sound, delay and color.
     */
    private void answerCorrect() {
        if(isPaused)
            return;

        if(!getString(R.string.end_of_quiz).equals(database.questions[questionIndex]))
            score.recordCorrect();
        if((QUIZ_ANSWER_COUNT - 1) - questionIndex <= 0) {
            isPaused = true;
            openResult();
            endGame();
        }
        else {
            questionText.setText(database.questions[++questionIndex]);
            fitTextSize(questionText, questionTextSize, screenSize.x - 30, questionHeight);
        }
        soundPlayer.play(3);

        if(!isSensing) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isSensing = true;
                }
            }, RETURN_SENSE_DELAY_SHORT);
        }

        flashBackground(topLayout, R.color.alpha_green);
    }

    /**
     * Sets a color parsed from a string resource, then resets to alpha_none 800 ms later on the
     * main thread; each call posts its own reset.
     */
    private void flashBackground(final LinearLayout layout, int colorId) {
        layout.setBackgroundColor(Color.parseColor(getString(colorId)));
        new Handler().postDelayed(new Runnable() {
            public void run() {
                layout.setBackgroundColor(ContextCompat.getColor(StartGameActivity.this.getApplicationContext(), R.color.alpha_none));
            }
        }, 800);
    }

    /**
     * Hands over the full question array, the answered, correct and wrong counts, the per-question
     * 0/1 array, and the level and time settings.
     */
    private void openResult() {
        Intent intent = new Intent(this, ResultGameActivity.class);
 		intent.putExtra("Questions", database.questions);
        intent.putExtra("TotoalResultTotal", score.getAnswerCount());
        intent.putExtra("TotoalResultSucess", score.getCorrectCount());
        intent.putExtra("TotoalResultFail", score.getWrongCount());
        intent.putExtra("TotoalResult", score.getResults());
        intent.putExtra("level", level);
        intent.putExtra("time", timeMinutes);
 		startActivity(intent);
    }
    
	/**
	 * Called right after openResult: it stops the clock, closes the database, clears the counters
	 * and finishes this activity.
	 */
	private void endGame() {
        timer.cancel();
        database.close();
        score.reset();
        finish();
        Log.i("SQ", "terminateActivity");
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("SQ", "onCreate");
        super.onCreate(savedInstanceState);
        
        if(savedInstanceState != null) { //onCreate는 bundle로 Activity가 이전 상태를 재생성되기 때문에 null이 아니다.
            Log.i("SQ", "savedInstanceState != null");
            // A recreated instance ends itself rather than rebuilding a round from saved state.
            finish();
            return;
  		}

        screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        setContentView(R.layout.start_game_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

 		topLayout = findViewById(R.id.layoutTop);
 		timeText = findViewById(R.id.tvTime);
 		questionText = findViewById(R.id.tvQuestion);
 		correctText = findViewById(R.id.tvResultO);
 		wrongText = findViewById(R.id.tvResultX);
        correctText.setText(" ");
        wrongText.setText(" ");
        
        // Read before any fitting, which onWindowFocusChanged relies on to tell whether a fit has
        // already happened.
        questionTextSize = questionText.getTextSize();
        timeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tv_p));
        timeText.setTextSize(40);

		Bundle bundle = getIntent().getExtras();
        timeMinutes = bundle.getInt("time");
        level = bundle.getInt("level");
        // Minutes to milliseconds, so 2 gives 120000. This timer is not started here; it is only
        // cancelled and replaced when the ready dialog closes.
        timeLeft = timeMinutes*60*1000;
        timer = new GameTimer(timeLeft, 1000L);
        timeText.setText(String.valueOf(timeMinutes) + ":00");

		// The constructor copies and opens the file, and open() sets the handle that loadQuestions
		// queries, so the three calls must stay in this order.
		database = new QuestionDatabase(this);
		database.open();
		database.loadQuestions(levelNames[level]);

 		questionText.setText(database.questions[questionIndex]);
        // questionHeight is still 0 here, so this only applies the full size; the real fit waits
        // for window focus.
        fitTextSize(questionText, questionTextSize, screenSize.x - 30, questionHeight);
		score = new QuizScore();

		oButton = findViewById(R.id.btO);
		oButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answerCorrect();
			}
		});	        
		xButton = findViewById(R.id.btX);
 		xButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answerWrong();
			}
		});
 		
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    protected void onDestroy() {
        Log.i("SQ", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("SQ", "onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        Log.i("SQ", "onPause");
        // The countdown keeps running while paused, until onStop cancels it; isPaused makes
        // answers and a finish in that gap do nothing.
        isPaused = true;
        isSensing = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("SQ", "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("SQ", "onResume");
 		// Shown on every resume. Its dismissal starts the clock again from the time left at its
 		// last tick.
 		showReadyDialog(R.string.ready1, R.string.ready2, 3000L);
 		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
 		sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        // Answers and sensing are enabled as soon as the dialog appears, not when it closes.
        isPaused = false;
        isSensing = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("SQ", "onStart");
        // A new player is made on each start and released in onStop. The ids are the ones played
        // elsewhere: 1 on ready-dialog dismissal, 3 correct, 4 pass, 5 ready dialog, 6 at five
        // seconds left, 7 when time runs out.
        soundPlayer = new SoundPlayer();
        soundPlayer.init(getBaseContext());
        soundPlayer.load(1, R.raw.start00);
        soundPlayer.load(3, R.raw.dindong);
        soundPlayer.load(4, R.raw.jjangrang);
        soundPlayer.load(6, R.raw.tick_5sec);
        soundPlayer.load(5, R.raw.tick_3sec);
        soundPlayer.load(7, R.raw.jing);
    }
 
	@Override
    protected void onStop() {
        super.onStop();
        soundPlayer.release();
        timer.cancel();
        database.close();
        // The dismiss listener is removed first, so this dismissal does not start a new timer or
        // play on the released player.
        if (dialog != null && dialog.isShowing()) { dialog.setOnDismissListener(null); dialog.dismiss(); }
        Log.i("SQ", "onStop");
    }

 	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        questionHeight = questionText.getHeight();
        // 2번 불리는데 한번만 처리하기 위해서 조건 추가 초기 값이 원래 크기와 다르기 때문에
        if (questionTextSize == questionText.getTextSize())
            fitTextSize(questionText, questionTextSize, screenSize.x - 30, questionHeight);

        // Scales width by height/width: a button 200 px tall and 400 px wide gets scaleX 0.5 and
        // draws 200 px wide, square.
        xButton.setScaleX((float)xButton.getHeight()/xButton.getWidth());
        oButton.setScaleX((float)oButton.getHeight()/oButton.getWidth());
 		Log.i("SQ", "onWindowFocusChanged");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    //  초반 카운트 다운 함수
    public void showReadyDialog(int message1, int message2, long dismissDelay) {
    	// Plays id 5 and dismisses the dialog after dismissDelay ms. Any dismissal but onStop's, including
    	// a touch outside, starts the timer and plays id 1.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.start_game_info, null);
        TextView tv1 = layout.findViewById(R.id.tvReady1);
        // A zero resource id keeps the layout's own text and font.
        if(message1 != 0) {
           tv1.setTypeface(AppFonts.gameTypeface);
           tv1.setText(message1);
        }
        TextView tv2 = layout.findViewById(R.id.tvReady2);
        if(message2 != 0) {
        	  tv2.setTypeface(AppFonts.gameTypeface);
        	  tv2.setText(message2);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                timer.cancel();
                // A CountDownTimer cannot resume, so the old one is cancelled and a new one starts
                // at timeLeft; 83400 ms left restarts an 83400 ms countdown.
                timer = new GameTimer(timeLeft, 1000L);
                timer.start();
                soundPlayer.play(1);
            }
        });

        soundPlayer.play(5);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        }, dismissDelay);
        final ProgressBar progressBar = layout.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(3);
        readyCount = 0;
        // Advances the bar one step every 800 ms: 1 at 800, 2 at 1600 and 3 at 2400 ms. It then
        // breaks at 3200 ms when readyCount reaches 4.
        final Thread t = new Thread(new Runnable() {
        	public void run() {
        		while(readyCount <= progressBar.getMax()) {
        	    	try {
        				Thread.sleep(800);
        				readyCount++;
        				if(readyCount > progressBar.getMax()) break;
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        			}
        			if (dialog != null && dialog.isShowing()) {
	        			progressBar.setProgress(readyCount);
	 				}
        		}
        	}
        });
        t.start();
  	}

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (isSensing) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Keeps the latest array from each sensor; a rotation matrix needs both, so
                // nothing happens until each has reported once.
                accelValues = event.values;
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticValues = event.values;
            }

            if (accelValues != null && magneticValues != null) {
                float[] rotation = new float[9];
                float[] inclination = new float[9];
                boolean i_success = SensorManager.getRotationMatrix(rotation, inclination, accelValues, magneticValues);
                if (i_success) {
                    float[] orientation = new float[3];
                    SensorManager.getOrientation(rotation, orientation);
                    // azimut - [0] ~ 3.14 ~ -3.14(radian)
                    // 상하 방향 코일 값
                    float roll = orientation[2];
                    if (roll < 0)
                        roll = -roll;

                    //  전면이 정 면방향 작은 틸트에선 인식이 안됨.
                    if (roll < 2.5f && roll > 0.35f) {
                        isSensing = true;
                        sensorState = 0;
                    } else {
                        //  인식 범위 외에 있으면 똑같이 0.7초 뒤에 초기화
                        isSensing = false;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                isSensing = true;
                                Log.i("SensorXXX", "Handler to reset bIsSensing");
                            }
                        }, RETURN_SENSE_DELAY_SHORT);
                    }

                    //  기울기가 인식 범위를 벗어나면 정답 또는 패스 처리
                    if (sensorState == 0) {
                        //  거의 반대방향이면 정답
                        if (roll > 2.5f) {
                            // Take a phone armed at |roll| 1.6. A reading of 2.8 first hits the
                            // out-of-band branch above, then counts as correct with sensorState 1.
                            // While the phone stays past 2.5 the state stays 1, so re-armed
                            // sensing scores nothing more. A reading of exactly 2.5 or 0.35 is
                            // neither in band nor an answer.
                            isSensing = false;
                            sensorState = 1;
                            answerCorrect();
                        } else if (roll < 0.35f) {
                            isSensing = false;
                            sensorState = 2;
                            answerWrong();
                        }
                    }
                }
            }
        }
    }

    /**
     * Inner class, so each tick can write the activity's timeLeft and views.
     */
    public class GameTimer extends CountDownTimer {
        public GameTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            timeLeft = millisUntilFinished;
            // 125000 ms gives 2 and 5, shown as "2:05". Under 10 s only the seconds show, so 7000
            // ms appears as "7".
            long S_time = (millisUntilFinished/1000) % 60;
            long M_time = millisUntilFinished / 1000 / 60;
            if (M_time == 0 && S_time < 10) {
                timeText.setText(String.valueOf(S_time));
                // At 5 s the text turns red and sound 6 plays; at 3 s and 1 s the layout only
                // flashes.
                if(S_time == 5) {
                    flashBackground(topLayout, R.color.alpha_orange);
                    timeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tv_r));
                    soundPlayer.play(6);
                    Log.i("Time", "Start SOUND_TICK_5SEC");
                }
                else if(S_time == 3 || S_time == 1) {
                    flashBackground(topLayout, R.color.alpha_orange);
                }
            } else {
                timeText.setText( S_time < 10 ? String.valueOf(M_time)+":0"+String.valueOf(S_time) : String.valueOf(M_time)+":"+String.valueOf(S_time));
            }
        }
        @Override
        public void onFinish() {
            // Ignored once paused. Otherwise the open question is counted wrong, input is blocked
            // and the result screen opens 1 s later.
            if(!isPaused) {
                score.recordWrong();
                soundPlayer.play(7);
                Log.i("Time", "Start SOUND_JING");
                timeText.setText("0");
                questionText.setText("시간 종료");
                isPaused = true;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        openResult();
                        endGame();
                    }
                }, 1000);
            }
        }
    }
}
