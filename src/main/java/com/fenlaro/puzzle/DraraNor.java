/*
 * Runs a sliding-tile picture puzzle. A level image is cropped square, cut into a rows-by-cols
 * grid of bitmaps, and shown in fixed PuzzleView cells whose images are redrawn from an id matrix
 * after every move. Moves come from the D-pad, from drags along the blank cell's row or column,
 * and from a repeating random-move runnable. All of them change the shared puzzleMatrixId and
 * blank position nonIdX/nonIdY, and are gated by the moveFinished, isIniting, isInited and
 * isLevelComplete flags. A one-second handler task counts play time, and a solved board raises the
 * level and score. The board, move count and time are saved per player name on stop and restored
 * on the next first load.
 */
package com.fenlaro.puzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdManager;
import com.fenlaro.moregame.Utility.Common;
import com.fenlaro.moregame.list.MoreGameList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import us.draranor.swapping.puzzle.kid.doraeemon.R;

/**
 * Lifecycle order matters here. onCreate builds the managers and sounds. onStart, on its first run
 * only, loads the profile and starts a game, which also binds the buttons. onResume restarts the
 * timer after a pause.
 */
public class DraraNor extends Activity implements DraraNorConstants{
	private static final String TAG="DraraNor";
	/**
	 * Set true only by isPuzzlePassed; while true, key, touch and preview input treat the board as
	 * finished until a new game resets it.
	 */
	private boolean isLevelComplete = false;
	private TextView mTextTime;
	private TextView mTextMove;
	private TextView mTextLevel;
	/**
	 * Clock origin for the displayed time; moved back by playDuration seconds whenever play
	 * resumes so the display continues rather than restarting.
	 */
	private long mStartTime = 0;
	/**
	 * Set by onPause when the timer was stopped mid-level, so onResume knows to rebase mStartTime
	 * and restart the timer.
	 */
	private boolean isTimePause;
	/**
	 * Grid of cell views that keep their slots for the whole game; only their images change, and
	 * animations move a view temporarily before putting it back.
	 */
	private PuzzleView puzzleView[][];
	private AbsoluteLayout puzzleMatrix;
	/**
	 * Entry [i][j] is the id of the tile now shown at row i, column j, where a tile's id is its
	 * solved position j+i*cols; the board is solved when every entry equals its own position.
	 */
	private int puzzleMatrixId[][];
	/**
	 * Row and column of the blank cell; every move swaps the blank with a neighbour and updates
	 * these.
	 */
	private int nonIdX;
	private int nonIdY;
	/**
	 * Home cell of the blank, set to the bottom-right corner each time a board is built; the blank
	 * carries id NONIDX*cols+NONIDY wherever it goes.
	 */
	private static int NONIDX =0;
	private static int NONIDY = 0;
	private LinearLayout mInfoPanel;
	private Bitmap wallPaperBitmapOrigin;
	private int currentlevel = 1;
	private int levelImageId;
	private Vibrator myVib ;
	private String currentGameMode = "";
	private SoundManager soundManager;
	public static final int SOUND_LIKE = 1;
	public static final int SOUND_NEW_LEVEL =2;
	public static final int SOUND_AWART =3;
	public static final int SOUND_SWAP =4;
	public static final int SOUND_CANNOT_MOVE =5;
	public static final int CONT = 1;
	/**
	 * Direction codes 1 to 4, also used as 1-based slots in listRandom. UP slides the tile below
	 * the blank upward, RIGHT the tile to its left rightward, DOWN the tile above downward, LEFT
	 * the tile to its right leftward.
	 */
	public static final int UP = 1;
	public static final int RIGHT = 2;
	public static final int DOWN = 3;
	public static final int LEFT = 4;
	public static final int STOP = 0;
	/**
	 * The direction that would undo the last random move, excluded from the next random pick; 0
	 * means no exclusion.
	 */
	public int nonNextMove;
	private static final int MENU_QUIT = 1;
	private static final int MENU_SUBMIT = 2;
	private static final int MENU_RESHUFFLE = 3;
	private static final int MENU_HIGH_SCORE = 4;
	private static final int MENU_SETTING = 0;
	private static final int MENU_MORE_GAME = 7;
	private static final int MENU_GAME_MODE = 10;
	private static final int MENU_GAME_MODE_EASY = 11;
	private static final int MENU_GAME_MODE_NORMAL = 12;
	private static final int MENU_GAME_MODE_INSANE = 14;
	private static final int MENU_GAME_MODE_CANCEL = 15;
	private static final int MENU_PUBLISHER_HOME=16;

	private static final int SETTING_REQUEST=3;
	private static final int HIGHSCORE_REQUEST=4;

	/**
	 * Number of animated random moves startGameRunnable makes before it hands the board to the
	 * player.
	 */
	private static final int NUMB_RANDOM_MOVE = 30;
	private static final int MOVE_RANDOM = 1;
	private static final String WEB_SEVER_URL="http://community-api.example/";
	protected static final String TIME_COUNTER_TEXT = "Time: ";
	protected static final CharSequence SET_WALLPAPER_CONFIRM_TEXT = "Set picture as Wallpaper?";
	protected static final CharSequence WALLPAPER_CHANGED_TOAST = "Your wallpaper has been changed";
	protected static final CharSequence CANCEL_TEXT = "Cancel";
	private static final CharSequence LEVEL_PASSED_TOAST = "congratulation! Tap the Next button to go to the next level.";
	protected static final CharSequence SEND_MAIL_TEXT = "Send mail...";
	/**
	 * Per-mode multipliers: passing level n adds n times the factor to the mode's score.
	 */
	private static final int KID_FACTOR = 2;
	private static final int NORMAL_FACTOR = 5;
	private static final int INSANE_FACTOR = 10;
	private static final int LEVEL_MULTIPLY_FACTOR = 13;
	private Handler startGameHandler;
	/**
	 * Counts moves made by startGameRunnable; any value above NUMB_RANDOM_MOVE makes that runnable
	 * reset it to 0 and stop.
	 */
	private int timeStartInit = 0;
	private Handler mHandler = new Handler();
	/**
	 * Direction queue replayed by randomMoveRunnable when moveState is not MOVE_RANDOM;
	 * moveCountList is the current entry, -1 meaning before the first.
	 */
	private ArrayList<Integer> listMove = new ArrayList<Integer>();
	private int moveCountList = -1;

	/**
	 * Replaced in onCreate by the count from a string resource; level images cycle through this
	 * many resources.
	 */
	private static int TOTAL_IMAGES = 10;
	/**
	 * Pixels an animated tile travels per 40 ms tick; recomputed for each board as a third of a
	 * cell plus one.
	 */
	private static int DELTA_MOVE = 30;
	/**
	 * Tile bitmaps indexed by tile id, so the image for any cell is
	 * bitmapMatrix[puzzleMatrixId[i][j]].
	 */
	private Bitmap[] bitmapMatrix;

	/**
	 * Moves made by the player in this level; random shuffles do not add to it.
	 */
	private int numberMoveCount;
	/**
	 * Seconds of play, advanced once per tick of mUpdateTimeTask and saved with the board.
	 */
	private int playDuration;
	private int currentScore;
	private int rows;
	private int cols;
	/**
	 * Four slots for UP, RIGHT, DOWN, LEFT holding the direction code, or 0 when that direction is
	 * not allowed.
	 */
	int[] listRandom;
	/**
	 * Offset from the blank to the tile that will slide into it. moveWithAnimation reads it on
	 * every tick, so it must stay fixed until moveFinished is true again.
	 */
	private int dx,dy;
	private int moveState = MOVE_RANDOM;
	private Handler moveHandler = new Handler();
	private Runnable moveRunnable;
	/**
	 * False while an animated slide is in progress; keys, touches and the random loops all wait
	 * for it.
	 */
	private boolean moveFinished = true;
	private boolean isSoundOn = true;
	private boolean isVibrateOn = true;
	private boolean isBounder = true;
	/**
	 * Finger position inside the touched view at the start of a drag; zero means not yet captured,
	 * and both are cleared on release.
	 */
	public static int x_offset = 0;
	public static int y_offset = 0;
	private boolean firstLoad = true;
	private SharedPreferences prefs;
	private static final String LEVEL_PREF = "current_level";
	private Profile currentProfile;
	private ProfileManager profileManager;
	private ConfigManager configManager;
	/**
	 * Suffixes appended to the player name to form the keys of the saved board, moves, time and
	 * mode.
	 */
	final String CUR_SAVED_MATRIX = "_curSavedMatrix";
	final String CUR_SAVED_MOVES = "_curSavedMoves";
	final String CUR_SAVED_TIME = "_curSavedTime";
	final String CUR_SAVED_MODE = "_curSavedMode";
	private MenuDialog menuDialog;
	/**
	 * True while the start button's random-move loop is running; isInited below is false only
	 * while a fresh board is being shuffled.
	 */
	private boolean isIniting=false;
	private Button startButton;
	private Button previewButton;
	private Button menuButton;
	/**
	 * True from an accepted touch-down until its release; D-pad moves and the start of the random
	 * loop are refused meanwhile.
	 */
	private boolean hasTouchDown;
	private int top_offSet,left_offSet;
	private int totalLeftOffset;
	private int totalTopOffset;
	/**
	 * Grid position of the touched view, recorded by onCellTouchDown.
	 */
	int start_x=0,start_y=0;
	int _x=0,_y=0;
	/**
	 * White image drawn in the blank cell while the game is being played.
	 */
	private Bitmap nonBitmap;
	private boolean isShowFullImage = false;
	private boolean isShowIndex;
	private boolean isInited=false;

	HighScoreManager hsManager;

	/**
	 * Loads the layout and sounds and adapts margins to a few screen sizes. The profile and board
	 * are set up later, in onStart.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.main);
		nonBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_white);
		configManager = new ConfigManager(this);
		profileManager = new ProfileManager(this);
		WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
		Display display =wm.getDefaultDisplay();
		puzzleMatrix = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout01);
		// Screens wider than 320 px get a 50 px bottom margin under the board.
		if(display.getWidth()>320){
			android.widget.RelativeLayout.LayoutParams puzzleBoardParam = (android.widget.RelativeLayout.LayoutParams)puzzleMatrix.getLayoutParams();
			puzzleBoardParam.setMargins(0, 0, 0, 50);
			puzzleMatrix.setLayoutParams(puzzleBoardParam);
		}
		mTextTime = (TextView) findViewById(R.id.TextTime);
		mTextMove = (TextView) findViewById(R.id.TextMoves);
		mTextLevel = (TextView) findViewById(R.id.TextLevel);
		mInfoPanel = (LinearLayout) findViewById(R.id.LinearLayoutGameInfo);
		// Displays exactly 854 or 800 px tall get a 30 or 15 px bottom margin on the info panel.
		if(display.getHeight()==854)
		{
			android.widget.LinearLayout.LayoutParams infoParam = (LinearLayout.LayoutParams)mInfoPanel.getLayoutParams();
			infoParam.setMargins(0, 0, 0, 30);
		}
		else if(display.getHeight()==800)
		{
			android.widget.LinearLayout.LayoutParams infoParam = (LinearLayout.LayoutParams)mInfoPanel.getLayoutParams();
			infoParam.setMargins(0, 0, 0, 15);
		}
		myVib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// The sound ids registered here are the SOUND_ constants later passed to playSound.
		soundManager = new SoundManager() ;
		soundManager.initSounds(getApplicationContext());
		soundManager.addSound(SOUND_NEW_LEVEL, R.raw.newlevel);
		soundManager.addSound(SOUND_SWAP, R.raw.swap);
		soundManager.addSound(SOUND_CANNOT_MOVE, R.raw.cannotmove);
		soundManager.addSound(SOUND_LIKE, R.raw.like);
		soundManager.addSound(SOUND_AWART, R.raw.awart);
		hsManager = new HighScoreManager(DraraNor.this, true);
		AdManager.setTestDevices(new String[] {"emulator"});
		AdManager.setPublisherId("YOUR_ADMOB_PUBLISHER_ID");
		// A non-numeric image count falls back to 1, which makes every level use the first image.
		String total_image=this.getResources().getString(R.string.total_image);
		try
		{
			TOTAL_IMAGES = Integer.parseInt(total_image);
		}
		catch (NumberFormatException nume)
		{
			TOTAL_IMAGES = 1;
			nume.printStackTrace();
		}
	}

	/**
	 * Score is stored per mode under the mode name plus "SP"; prefs is assigned in onStart, so
	 * this must not be called earlier.
	 */
	private int getCurrentScore(){
		return prefs.getInt(currentGameMode + "SP", 0);
	}

	/**
	 * Restarts the timer after a pause, continuing from the counted seconds: for example, 75
	 * seconds played puts mStartTime 75000 ms in the past.
	 */
	public void onResume(){
		if(isTimePause){
			isTimePause=false;
			mStartTime = System.currentTimeMillis() - playDuration*1000;
			mHandler.postDelayed(mUpdateTimeTask, 0);
		}
		super.onResume();
		// startButton stays null until initPuzzleBoard has bound it.
		if(startButton!=null)
			startButton.setBackgroundResource(R.drawable.in_game_swap_button_selector);
	}

	/**
	 * Builds a board for the profile's level in the current mode, then either shuffles a fresh
	 * game or, on first load, restores the saved one. Afterwards it resets the state flags,
	 * refreshes the labels and cancels every pending animation and random loop before restarting
	 * the timer.
	 */
	private void tryToStartNewGame(boolean isFirstLoad) {
		soundManager.playSound(SOUND_NEW_LEVEL);
		if (currentProfile != null)
			currentlevel = currentProfile.getLevel(currentGameMode);
		// initPuzzleBoard leaves the ids in solved order with the blank at home, so every shuffle
		// below starts from the solved picture.
		initPuzzleBoard();
		if(!isFirstLoad){
			startButton.setBackgroundResource(R.drawable.in_game_swap_button_selector);
			previewButton.setBackgroundResource(R.drawable.in_game_preview_button_selector);
			numberMoveCount =0;
			mStartTime = System.currentTimeMillis();
			playDuration=0;
			isInited=false;
			// 31 is above NUMB_RANDOM_MOVE, so startGameRunnable, if it runs, stops at once and
			// resets its counter.
			timeStartInit = 31;
			mHandler.removeCallbacks(mUpdateTimeTask);
			// The shuffle makes rows*cols*10 legal blank moves on the data only, without
			// animation; a 3x3 board gets 90. Since every step is a real slide from the solved
			// state, the result can always be solved.
			for (int i = 0; i < rows * cols * 10; i++)
				getRandomMatrix();
			isInited=true;
		}
		else{
			// Restoring fails when nothing is saved, the saved grid has a different size, or it
			// was saved in another mode; a new shuffled game is made instead.
			if(!populateCurrentSavedMatrix()){
				//Create new
				numberMoveCount =0;
				mStartTime = System.currentTimeMillis();
				playDuration=0;
				isInited=false;
				for (int i = 0; i < rows * cols * 10; i++)
					getRandomMatrix();
				isInited=true;
			}
			else{
				// A restored board that is already solved is reshuffled. isPuzzlePassed has just
				// switched the buttons to next and set-wallpaper and set isLevelComplete, and the
				// lines here and below undo both.
				if(isPuzzlePassed()){
					//Puzzle passed
					startButton.setBackgroundResource(R.drawable.in_game_swap_button_selector);
					previewButton.setBackgroundResource(R.drawable.in_game_preview_button_selector);
					numberMoveCount =0;
					mStartTime = System.currentTimeMillis();
					playDuration=0;
					isInited=false;
					timeStartInit = 31;
					mHandler.removeCallbacks(mUpdateTimeTask);
					for (int i = 0; i < rows * cols * 10; i++)
						getRandomMatrix();
					isInited=true;
				}
				else{
					// Resuming a saved game rebases the clock so the displayed time continues from
					// the saved seconds.
					mStartTime = System.currentTimeMillis() - playDuration*1000;
					isInited=true;
				}
			}
		}
		isLevelComplete = false;
		moveFinished=true;
		isIniting=false;
		isTimePause = false;
		isShowFullImage = false;
		startButton.setVisibility(View.VISIBLE);
		updateSetting();
		updatePuzzle();
		mTextMove.setText("Moves: " + numberMoveCount);
		mTextLevel.setText("Level: " + currentlevel);
		mTextTime.setText(TIME_COUNTER_TEXT + "0:00");
		// Pending animation frames and random loops are cancelled so none of them moves tiles on
		// the new board.
		moveHandler.removeCallbacks(moveRunnable);
		startGameHandler.removeCallbacks(startGameRunnable);
		randomMoveHandler.removeCallbacks(randomMoveRunnable);
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Slides the view at blank+(dx,dy) toward the blank by DELTA_MOVE every 40 ms. When it
	 * arrives, the view returns to its own slot, and the id swap plus redraw make the image appear
	 * moved. Each tick rereads dx, dy, nonIdX and nonIdY.
	 */
	private void moveWithAnimation(){
		moveFinished=false;
		left_offSet = puzzleView[nonIdX + dx][nonIdY + dy].getLeft();
		top_offSet = puzzleView[nonIdX + dx][nonIdY + dy].getTop();
		start_layoutparam = (android.widget.AbsoluteLayout.LayoutParams) puzzleView[nonIdX + dx][nonIdY + dy].getLayoutParams();
		moveRunnable = new Runnable(){
			public void run() {
				// The tile moves against (dx,dy). With a 102 px cell DELTA_MOVE is 35, so after
				// three ticks it has travelled 105 px and passed the blank's edge.
				left_offSet = left_offSet - dy*DELTA_MOVE;
				top_offSet = top_offSet - dx*DELTA_MOVE;
				puzzleView[nonIdX + dx][nonIdY + dy].setLayoutParams(new android.widget.AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,left_offSet,top_offSet));
				// The slide ends once the tile reaches or passes the blank cell's coordinate along
				// the axis it moves on.
				if(!((dx>0&&top_offSet <= puzzleView[nonIdX][nonIdY].getTop()) 
						|| (dx<0&&top_offSet >= puzzleView[nonIdX][nonIdY].getTop()) 
						|| (dy>0&&left_offSet<=puzzleView[nonIdX][nonIdY].getLeft()) 
						|| (dy<0&&left_offSet >= puzzleView[nonIdX][nonIdY].getLeft()) ))
				{
					moveHandler.postDelayed(this, 40);
				}
				else{
					// The view goes back to its recorded slot, because cell views never change
					// places; only their images do.
					puzzleView[nonIdX + dx][nonIdY+ dy].setLayoutParams(start_layoutparam);
					movePuzzleMatrix(dx, dy);
					updatePuzzle();
					// A solved board always has the blank at home, so the full check runs only
					// then, and never during the random loop.
					if (nonIdX == NONIDX && nonIdY == NONIDY && !isIniting) {
						if(isPuzzlePassed()){
							doWhenLevelPass();
						}
					}
					moveFinished=true;
				}

			}
		};
		moveHandler.postDelayed(moveRunnable, 0);
	}

	/**
	 * Shared by the slide animation and onCellTouchDown; touches are ignored while a slide runs,
	 * so the two never overlap.
	 */
	android.widget.AbsoluteLayout.LayoutParams start_layoutparam;
	/**
	 * Start-button loop: every 50 ms it starts a new animated random slide if the previous one has
	 * finished. It keeps reposting until it is removed by the start button, Back, onPause or a new
	 * game. Its slides are not counted as moves.
	 */
	Runnable randomMoveRunnable = new Runnable(){

		public void run() {
			if(moveFinished)
			{
				int randomDirection;
				if(moveState == MOVE_RANDOM){
					// All four directions start allowed; each is cleared when the tile it needs
					// lies off the board, for example UP when the blank is on the bottom row.
					for (int i = 1; i < 5; i++)
						listRandom[i - 1] = i;
					if (nonIdX == rows - 1 )
						listRandom[0] = 0;
					if (nonIdY == cols - 1 )
						listRandom[3] = 0;
					if (nonIdX == 0)
						listRandom[2] = 0;
					if (nonIdY == 0 )
						listRandom[1] = 0;

					// Drops the move that would undo the last one: after UP, nonNextMove is DOWN,
					// so slot 2 is zeroed. With at least a 3x3 grid the blank always has two or
					// more neighbours, so one direction remains.
					if(nonNextMove!=0){
						listRandom[nonNextMove-1] = 0;
					}

					ArrayList<Integer> list=new ArrayList<Integer>();
					for (int i : listRandom)
					{
						if(i != 0)
							list.add(i);
					}
					// Shuffling and taking the first element gives an equally likely pick among
					// the allowed directions.
					Collections.shuffle(list);
					randomDirection = list.get(0).intValue();
				}
				else{
					moveCountList++;
					if(moveCountList == listMove.size()){
						moveCountList=-1;
						return;
					}
					randomDirection = listMove.get(moveCountList).intValue();
				}
				// Sets the offset of the tile that will move, starts its slide, and records the
				// reverse direction for the next pick.
				switch (randomDirection) {
				case UP:
					dx = 1;
					dy = 0;
					moveWithAnimation();
					nonNextMove = DOWN;
					break;
				case DOWN:
					dx = -1;
					dy = 0;
					moveWithAnimation();
					nonNextMove = UP;
					break;
				case RIGHT:
					dx = 0;
					dy = -1;
					moveWithAnimation();
					nonNextMove = LEFT;
					break;
				case LEFT:
					dx = 0;
					dy = 1;
					moveWithAnimation();
					nonNextMove = RIGHT;
					break;
				}
			}
			randomMoveHandler.postDelayed(this, 50);
		}
	};

	Handler randomMoveHandler=new Handler();
	/*
	 * Callback associated with shuffle button
	 */
	private View.OnClickListener startClickListener = new View.OnClickListener()
	{
		public void onClick(View view) {
			startNewGame();
		}
	};

	/**
	 * Shows every cell with the tile that belongs there, including the blank's own tile, without
	 * borders or numbers. The next updatePuzzle call restores the live board.
	 */
	private void showFullImage() {
		for(int i = 0; i < rows; i++)
		{
			for(int j = 0; j < cols; j++)
			{
				puzzleView[i][j].deleteBound();
				puzzleView[i][j].deleteIndex();
				puzzleView[i][j].setImageBitmap(bitmapMatrix[j+i*cols]);
			}
		}
		startButton.setVisibility(View.INVISIBLE);
	}

	private void deleteIndex() {
		for(int i = 0; i < rows; i++)
		{
			for(int j = 0; j < cols; j++)
			{
				puzzleView[i][j].deleteIndex();
			}
		}		
	}

	/**
	 * Completes a level. It fills the blank with its tile, stores the next level in the config and
	 * the profile, stops the timer and gives sound and vibration feedback. It then adds the
	 * level's score and submits it.
	 */
	private void doWhenLevelPass() {
		deleteBound();
		deleteIndex();
		// The board is solved here, so the home cell holds the blank's own id and the full picture
		// appears.
		puzzleView[nonIdX][nonIdY].setImageBitmap(bitmapMatrix[puzzleMatrixId[NONIDX][NONIDY]]);
		currentlevel++;
		configManager.putInt(LEVEL_PREF, currentlevel);
		configManager.commit();
		currentProfile.updateInforInMode(currentGameMode, currentlevel, numberMoveCount, playDuration);
		profileManager.saveProfile(currentProfile);
		profileManager.saveCurrentProfile(currentProfile);
		mHandler.removeCallbacks(mUpdateTimeTask);
		if(isSoundOn)
			soundManager.playSound(SOUND_AWART);
		if(isVibrateOn)
			myVib.vibrate(35);
		Toast toast = Toast.makeText(DraraNor.this,
				LEVEL_PASSED_TOAST,Toast.LENGTH_LONG);
		toast.show();	
		int factor = 0;
		if("Kid".equals(currentGameMode))
			factor = KID_FACTOR;
		else if("Normal".equals(currentGameMode))
			factor = NORMAL_FACTOR;
		else
			factor = INSANE_FACTOR;

		// currentlevel was already incremented, so currentlevel-1 is the level just passed;
		// passing level 3 in Normal adds 3*5 = 15.
		currentScore = currentScore+ (currentlevel-1)*factor;
		saveCurrentScore();
		submitScoreToOpenFeint(currentScore);
	}

	/**
	 * Writes under the same mode key that getCurrentScore reads.
	 */
	private void saveCurrentScore() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(currentGameMode + "SP", currentScore);
		editor.commit();		
	}

	/**
	 * D-pad moves are accepted only when the level is unfinished, no slide is running, the random
	 * loop is off, the board is ready and no drag is in progress. Each accepted press counts one
	 * move.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg){

		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (!isLevelComplete&&moveFinished&&!isIniting&&isInited&&!hasTouchDown) {
				// The UP key slides the tile below the blank upward, so nothing happens when the
				// blank is on the bottom row.
				if (nonIdX == rows - 1)
					return true;
				dx = 1;
				dy = 0;
				moveWithAnimation();
				numberMoveCount++;
			}
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (isLevelComplete||!moveFinished||isIniting||!isInited||hasTouchDown)
				return true;
			// The DOWN key slides the tile above the blank downward, so it needs the blank below
			// the top row.
			if (nonIdX == 0)
				return true;
			dx = -1;
			dy = 0;
			moveWithAnimation();
			numberMoveCount++;
		}
		// The LEFT key slides the tile to the blank's right leftward, so nothing happens in the
		// last column.
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (isLevelComplete||!moveFinished||isIniting||!isInited||hasTouchDown)
				return true;
			if (nonIdY == cols - 1)
				return true;
			dx = 0;
			dy = 1;
			moveWithAnimation();
			numberMoveCount++;
		}
		// The RIGHT key slides the tile to the blank's left rightward, so nothing happens in the
		// first column.
		if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (!isLevelComplete&&moveFinished&&!isIniting&&isInited&&!hasTouchDown) {
				if (nonIdY == 0)
					return true;
				dx = 0;
				dy = -1;
				moveWithAnimation();
				numberMoveCount++;
			}
			return true;
		}
		// The centre key acts like the start button, except after a passed level, when it is
		// swallowed.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (isLevelComplete) {
				return true;
			}else{
				doWhenStartClicked();
				return true;
			}
		}
		// Back first closes the full-image preview, then stops a running random loop, and
		// otherwise opens the menu. The dialog is created once and reused.
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			if(isInited&&!isIniting){
				if(isShowFullImage){
					updatePuzzle();
					startButton.setVisibility(View.VISIBLE);
					isShowFullImage = false;
					previewButton.setBackgroundResource(R.drawable.in_game_preview_button_selector);
					return true;
				}
				else{
					if (menuDialog == null) {
						menuDialog = new MenuDialog(this,  currentGameMode);
					}
					menuDialog.show();
					return true;
				}
			}
			else if(isIniting){
				randomMoveHandler.removeCallbacks(randomMoveRunnable);
				isIniting=false;
				startButton.setBackgroundResource(R.drawable.in_game_swap_button_selector);
				return true;
			}
			else{
				if (menuDialog == null) {
					menuDialog = new MenuDialog(this,  currentGameMode);
				}
				menuDialog.show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * Has three outcomes: start the next level after a pass, stop the random loop if it is
	 * running, or start it when no drag or slide is in progress. The button image switches between
	 * swap and stop to match.
	 */
	private void doWhenStartClicked() {
		if (isLevelComplete) {
			startButton.setBackgroundResource(R.drawable.in_game_swap_button_selector);
			previewButton.setBackgroundResource(R.drawable.in_game_preview_button_selector);
			tryToStartNewGame(false);
		}else{
			// isInited is false only while tryToStartNewGame shuffles, so presses in that window
			// do nothing.
			if(isInited){
				if(isIniting){
					randomMoveHandler.removeCallbacks(randomMoveRunnable);
					isIniting=false;
					startButton.setBackgroundResource(R.drawable.in_game_swap_button_selector);
				}
				else{
					if(!hasTouchDown&&moveFinished){
						moveState = MOVE_RANDOM;
						randomMoveHandler.postDelayed(randomMoveRunnable, 0);
						// Clears the reverse-move exclusion so the first random slide may take any
						// allowed direction.
						nonNextMove = 0;
						isIniting=true;
						startButton.setBackgroundResource(R.drawable.in_game_stop_button_selector);
					}
				}
			}
		}
	}

	private void deleteBound() {
		for(int i = 0; i < rows; i++ )
			for(int j = 0; j < cols; j++ ){
				puzzleView[i][j].deleteBound();
			}
	}

	/**
	 * Records where the touched view sits and its layout params, so it can be put back after a
	 * drag.
	 */
	private void onCellTouchDown(View view, MotionEvent event) {
		start_x = view.getLeft();
		start_y = view.getTop();
		start_layoutparam = (android.widget.AbsoluteLayout.LayoutParams) view.getLayoutParams();
	}

	/**
	 * Rebuilds the board for currentlevel. It frees the old tiles, decodes the level image, crops
	 * it square and scales it to the board. It then cuts one bitmap per cell in solved order with
	 * the blank at home, and binds the start, preview and menu buttons.
	 */
	public void initPuzzleBoard() {
		try
		{
			if(bitmapMatrix != null)
			{
				// Old tiles are recycled before the arrays are replaced; any failure is only
				// logged.
				for(int i = 0; i < bitmapMatrix.length; i++)
				{
					bitmapMatrix[i].recycle();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		puzzleMatrix.removeAllViews();
		// Levels cycle through the images: with 10 images, level 12 uses image index 1.
		levelImageId = (currentlevel - 1) % TOTAL_IMAGES;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// level images are consecutive drawable resources starting at this id
		try
		{
			wallPaperBitmapOrigin = BitmapFactory.decodeResource(this.getResources(), R.drawable.wallpaper_01+levelImageId);
		}
		catch (Error e) {
			try
			{
				e.printStackTrace();
				options.inSampleSize =2;
				wallPaperBitmapOrigin = BitmapFactory.decodeResource(this.getResources(), R.drawable.wallpaper_01+levelImageId, options);
			}
			catch (Error e2) {
				options.inSampleSize = 4;
				wallPaperBitmapOrigin = BitmapFactory.decodeResource(this.getResources(), R.drawable.wallpaper_01+levelImageId, options);
				e2.printStackTrace();
			}
		}
		int wallPaperWidthOrigin = wallPaperBitmapOrigin.getWidth();
		int wallPaperHeightOrigin = wallPaperBitmapOrigin.getHeight();
		int oset_x = 0;
		int oset_y = 0;
		// Default crop is centred: a 480x800 image gets oset_y 160 and a 480 px square.
		if(wallPaperWidthOrigin > wallPaperHeightOrigin){
			oset_x = (wallPaperWidthOrigin - wallPaperHeightOrigin)/2;
		}
		else if(wallPaperWidthOrigin < wallPaperHeightOrigin){
			oset_y = (wallPaperHeightOrigin - wallPaperWidthOrigin)/2;
		}

		// An image_info entry whose first number equals levelImageId+1 supplies the crop origin
		// instead. It is used only if it lies within the image, and the first matching entry ends
		// the search.
		ArrayList<int[]> arraySize = loadImageInformationFromRes();
		for(int[] temp : arraySize)
		{
			if(temp[0] == levelImageId + 1)
			{
				if(temp[1] <= wallPaperWidthOrigin && temp[2] <= wallPaperHeightOrigin)
				{
					oset_x = temp[1];
					oset_y = temp[2];
				}
				break;
			}
		}
		// The square's side is the smaller remaining dimension, so the crop stays inside the
		// bitmap whatever the origin.
		int origSize;
		if((wallPaperWidthOrigin - oset_x) < (wallPaperHeightOrigin - oset_y))
			origSize = wallPaperWidthOrigin-oset_x;
		else
			origSize = wallPaperHeightOrigin-oset_y;
		WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
		Display display =wm.getDefaultDisplay();
		// Width and height are swapped when the display orientation is not 0. The board is a
		// square of the shorter side minus 12 px.
		int mainWidth;
		if (display.getOrientation()==0)
			mainWidth = display.getWidth();
		else
			mainWidth = display.getHeight();
		int mainHeight;
		if (display.getOrientation()==0)
			mainHeight = display.getHeight();
		else
			mainHeight = display.getWidth();
		if(mainWidth>mainHeight)
			mainWidth=mainHeight;
		mainWidth=mainWidth-12;
		mainHeight=mainWidth;
		// The grid is always square, with the blank's home in the bottom-right corner.
		rows = getNumbRows();
		cols = rows;
		NONIDX = rows-1;
		NONIDY = cols-1;
		int sizePuzzle;
		// For a 320x480 screen, mainWidth is 308; with 3 rows, cells are 102 px, the scaled image
		// is 306 px, and the left offset is (308+12-306)/2 = 7.
		if((mainWidth/(cols))<(mainHeight/(rows))) sizePuzzle = mainWidth/(cols);
		else sizePuzzle = mainHeight/(rows);
		int finalWallPaperSize;
		if (rows>cols) finalWallPaperSize = rows*sizePuzzle;
		else finalWallPaperSize = cols*sizePuzzle;
		// Gives about three animation ticks per slide: a 102 px cell moves 35 px per tick.
		DELTA_MOVE = sizePuzzle/3+1;

		puzzleView = new PuzzleView[rows][cols];
		puzzleMatrixId = new int[rows][cols];
		bitmapMatrix = new Bitmap[rows*cols];
		totalLeftOffset = (mainWidth+12-(cols)*sizePuzzle)/2;
		totalTopOffset = (mainHeight+12-(rows)*sizePuzzle)/2;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				// Cell (i,j) gets tile id j+i*cols, so the board starts solved and the blank's id
				// is rows*cols-1.
				int index = j + i * cols;
				puzzleView[i][j] = new PuzzleView(this, sizePuzzle,index);
				int l = j * sizePuzzle;
				int t = i * sizePuzzle;
				// The square crop is scaled to the full board size and the cell's sizePuzzle
				// square is cut out at its (l,t) position.
				bitmapMatrix[index] = Bitmap.createBitmap(Bitmap.createScaledBitmap(creatBitmapFromWallPaper(wallPaperBitmapOrigin,oset_x,oset_y,origSize),finalWallPaperSize,finalWallPaperSize,true),l,t,sizePuzzle,sizePuzzle);
				puzzleView[i][j]
				           .setLayoutParams(new android.widget.AbsoluteLayout.LayoutParams(
				        		   sizePuzzle, sizePuzzle, totalLeftOffset + l, totalTopOffset
				        		   + t));

				puzzleMatrix.addView(puzzleView[i][j]);
				puzzleMatrixId[i][j] = index;
				puzzleView[i][j].setOnTouchListener(mOnTouchListener);
			}
		}

		// The blank starts at home, where the id matrix holds the blank's own id.
		nonIdX = NONIDX;
		nonIdY = NONIDY;

		// Initial direction tags for the two neighbours of the home blank; updatePuzzle recomputes
		// all tags afterwards.
		puzzleView[rows - 1][cols - 2].clickable=LEFT;
		puzzleView[rows - 2][cols - 1].clickable=UP;

		listRandom = new int[4];
		startGameHandler=new Handler();
		startButton = (Button) findViewById(R.id.in_game_startgame_button);
		startButton.setOnClickListener(startClickListener);
		previewButton = (Button) findViewById(R.id.in_game_preview_button);
		// Preview works only when the board is ready and the random loop is off. After a pass it
		// offers the image as wallpaper; otherwise it toggles the full-image view.
		previewButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(isInited&&!isIniting){
					if(isLevelComplete)
						setWallPaper();
					else{
						if(!isShowFullImage){
							showFullImage();
							isShowFullImage = true;
							previewButton.setBackgroundResource(R.drawable.in_game_back_button_selector);
						}
						else{
							updatePuzzle();
							startButton.setVisibility(View.VISIBLE);
							isShowFullImage = false;
							previewButton.setBackgroundResource(R.drawable.in_game_preview_button_selector);
						}
					}
				}
			}
		});

		menuButton = (Button) findViewById(R.id.in_game_menu_button);
		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (menuDialog == null) {
					menuDialog = new MenuDialog(DraraNor.this,  currentGameMode);
				}
				menuDialog.show();
			}
		});
		// The decoded source is no longer needed once the tiles are cut, so it is recycled and a
		// collection is requested.
		try
		{
			wallPaperBitmapOrigin.recycle();
		}catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Reads the image_info text resource line by line, skipping blank lines and dropping the first
	 * non-blank line. Lines that filterString cannot parse are also dropped.
	 */
	private ArrayList<int[]> loadImageInformationFromRes() {
		String result=ReadText.readTextResource(DraraNor.this,R.drawable.image_info);
		String[] resultArray=result.split("\n");
		int i=0;
		ArrayList<int[]> arrayNew=new ArrayList<int[]>();
		for(String item:resultArray){
			if(item.trim().length()!=0){
				int[] temp = filterString(item);
				if(i!=0&&temp!=null){
					arrayNew.add(temp);
				}
				i++;
			}
		}
		return arrayNew;
	}

	/**
	 * Same action as the start button and the centre key.
	 */
	private void startNewGame() {
		doWhenStartClicked();
	}

	/**
	 * Square crop of the given side starting at (oSetX, oSetY).
	 */
	private Bitmap creatBitmapFromWallPaper(Bitmap wallPaper,int oSetX, int oSetY,int wallPaperSize) {
		return Bitmap.createBitmap(wallPaper, oSetX, oSetY,wallPaperSize,wallPaperSize);
	}

	/**
	 * Grid size by level: levels 1 to 4 give 3, 5 to 9 give 4, 10 to 14 give 5, and 15 on give 6.
	 * Kid mode is always 3x3.
	 */
	protected int getNumbRows() {
		int numbRowsNomal = 6;		
		if (currentlevel < 5) {
			numbRowsNomal = 3;
		} else if (currentlevel < 10) {
			numbRowsNomal = 4;
		} else if (currentlevel < 15) {
			numbRowsNomal = 5;
		} else {
			numbRowsNomal = 6;
		}
		if ("Kid".equals(currentGameMode))numbRowsNomal = 3;
		if(numbRowsNomal<3)numbRowsNomal=3;
		return numbRowsNomal;
	}

	/**
	 * Swaps the blank's id with its neighbour at (dx,dy) and moves the blank there; the caller
	 * must make sure the neighbour is on the board.
	 */
	private void movePuzzleMatrix(int dx, int dy) {
		int temp = puzzleMatrixId[nonIdX][nonIdY];
		puzzleMatrixId[nonIdX][nonIdY] = puzzleMatrixId[nonIdX + dx][nonIdY + dy];
		puzzleMatrixId[nonIdX + dx][nonIdY + dy] = temp;
		nonIdX = nonIdX + dx;
		nonIdY = nonIdY + dy;
	}

	/**
	 * Uses the same direction rules as randomMoveRunnable, but applies the move to the data at
	 * once, without animation; used for the hidden shuffle.
	 */
	private void getRandomMatrix() {
		int randomDirection, i;
		for (i = 1; i < 5; i++)
			listRandom[i - 1] = i;
		if (nonIdX == rows - 1 )
			listRandom[0] = 0;
		if (nonIdY == cols - 1 )
			listRandom[3] = 0;
		if (nonIdX == 0)
			listRandom[2] = 0;
		if (nonIdY == 0 )
			listRandom[1] = 0;
		if(nonNextMove!=0){
			listRandom[nonNextMove-1] = 0;
		}
		ArrayList<Integer> list=new ArrayList<Integer>();
		for (int item : listRandom)
		{
			if(item!=0)
				list.add(item);
		}
		Collections.shuffle(list);
		randomDirection=list.get(0).intValue();
		switch (randomDirection) {
		case UP:
			dx = 1;
			dy = 0;
			nonNextMove = DOWN;
			break;
		case DOWN:
			dx = -1;
			dy = 0;
			nonNextMove = UP;
			break;
		case RIGHT:
			dx = 0;
			dy = -1;
			nonNextMove = LEFT;
			break;
		case LEFT:
			dx = 0;
			dy = 1;
			nonNextMove = RIGHT;
			break;
		}
		movePuzzleMatrix(dx,dy);
	}

	/**
	 * Redraws every cell from the id matrix, tags the four neighbours of the blank, and applies
	 * the border and number settings.
	 */
	private void updatePuzzle() {
		mTextMove.setText("Moves: " + numberMoveCount);
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				puzzleView[i][j].setIndex(puzzleMatrixId[i][j]);
				puzzleView[i][j].clickable=0;
				// Before the board is ready the blank cell shows its real tile, so the picture
				// looks whole; in play it is white.
				if (i == nonIdX && j == nonIdY) {
					if(!isInited&&!isIniting){
						puzzleView[i][j].setImageBitmap(bitmapMatrix[puzzleMatrixId[NONIDX][NONIDY]]);	
					}
					else{
						puzzleView[i][j].setImageBitmap(nonBitmap);
						puzzleView[i][j].deleteBound();
						puzzleView[i][j].deleteIndex();
					}
				} else {
					puzzleView[i][j].setImageBitmap(bitmapMatrix[puzzleMatrixId[i][j]]);
					// Each neighbour of the blank gets a direction code in clickable naming its
					// side: above UP, below DOWN, left LEFT, right RIGHT. All other cells get 0.
					if(i==nonIdX-1&&j==nonIdY)puzzleView[i][j].clickable=UP;
					if(i==nonIdX+1&&j==nonIdY)puzzleView[i][j].clickable=DOWN;
					if(i==nonIdX&&j==nonIdY-1)puzzleView[i][j].clickable=LEFT;			
					if(i==nonIdX&&j==nonIdY+1)puzzleView[i][j].clickable=RIGHT;
					if(isBounder)puzzleView[i][j].drawBound();
					else puzzleView[i][j].deleteBound();	
					// Tile numbers are never drawn in Insane mode, even when the setting is on.
					if(isShowIndex&&!currentGameMode.equals("Insane"))
						puzzleView[i][j].drawIndex();
					else puzzleView[i][j].deleteIndex();
				}
			}
		}
	}

	/**
	 * Besides testing the order, a solved result switches the buttons to next and set-wallpaper
	 * and sets isLevelComplete.
	 */
	public boolean isPuzzlePassed() {
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				if (puzzleMatrixId[i][j] != (i * cols + j))
					return false;
			}
		}
		startButton.setBackgroundResource(R.drawable.in_game_next_button_selector);
		previewButton.setBackgroundResource(R.drawable.in_game_setwp_button_selector);
		isLevelComplete = true;
		return true;
	}

	/**
	 * Slides every tile between the touched cell and the blank one step toward the blank, counting
	 * one move per tile. For example, with the blank at (2,2) and a touch at (2,0), two tiles
	 * shift right, moves rise by 2, and the blank moves to (2,0).
	 */
	private void moveListPuzzleMatrix(int x, int y) {
		if (x == nonIdX) {
			if (y < nonIdY) {
				for (int i = nonIdY; i > y; i--) {
					puzzleMatrixId[x][i] = puzzleMatrixId[x][i - 1];
					numberMoveCount++;
				}
			}
			if (y > nonIdY) {
				int i = nonIdY;
				while (i < y) {
					puzzleMatrixId[x][i] = puzzleMatrixId[x][i + 1];
					i++;
					numberMoveCount++;
				}
			}
		}
		if (y == nonIdY) {
			if (x < nonIdX) {
				for (int i = nonIdX; i > x; i--) {
					puzzleMatrixId[i][y] = puzzleMatrixId[i - 1][y];
					numberMoveCount++;
				}
			}
			if (x > nonIdX) {
				int i = nonIdX;
				while (i < x) {
					puzzleMatrixId[i][y] = puzzleMatrixId[i + 1][y];
					i++;
					numberMoveCount++;
				}
			}
		}
		nonIdX = x;
		nonIdY = y;
		// The touched cell becomes the blank, so it takes the blank's id, keeping the blank's id
		// at its position.
		puzzleMatrixId[nonIdX][nonIdY] = NONIDX * cols + NONIDY;
	}

	private int moveDeltaX=0;
	private int moveDeltaY=0;

	/**
	 * Lists the touched view first, then the cells between it and the blank, nearest first.
	 * moveDeltaX or moveDeltaY gives the sign that spaces the chain one cell apart during a drag.
	 */
	private ArrayList<PuzzleView> getListMoveFrom(int x, int y) {
		moveDeltaX=0;
		moveDeltaY=0;
		ArrayList<PuzzleView> listMoveView=new ArrayList<PuzzleView>();
		listMoveView.add(puzzleView[x][y]);
		if (x == nonIdX) {
			if (y < nonIdY) {
				int i = y + 1;
				while (i < nonIdY) {
					listMoveView.add(puzzleView[x][i]);
					i++;
				}
				moveDeltaX = 1;
			}
			if (y > nonIdY) {
				int j = y - 1;
				while (j > nonIdY) {
					listMoveView.add(puzzleView[x][j]);
					j--;
				}
				moveDeltaX = -1;
			}
		}
		if (y == nonIdY) {
			if (x < nonIdX) {
				int i = x + 1;
				while (i < nonIdX) {
					listMoveView.add(puzzleView[i][y]);
					i++;
				}
				moveDeltaY = 1;
			}
			if (x > nonIdX) {
				int j = x - 1;
				while (j > nonIdX) {
					listMoveView.add(puzzleView[j][y]);
					j--;
				}
				moveDeltaY = -1;
			}
		}
		return listMoveView;
	}

	/**
	 * Drag handler: a cell in the blank's row or column is dragged toward the blank, pulling the
	 * cells between along. On release, a drag over a quarter cell commits the slide.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		private int startLeft, startTop;

		private ArrayList<PuzzleView> listMoveView=new ArrayList<PuzzleView>();

		private int pointDownX;

		private int pointDownY;
		public void resetTouchState(){
			pointDownX = 0;
			pointDownY = 0;
			startLeft = 0;
			startTop = 0;
			listMoveView=new ArrayList<PuzzleView>();
			moveDeltaX = 0;
			moveDeltaY = 0;
			hasTouchDown = true;				
		}

		public boolean onTouch(View v, MotionEvent event) {
			try {
				// Each touch event waits 10 ms on the UI thread before it is handled.
				Thread.sleep(10);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			if (!isInited||isIniting||isLevelComplete) return true;
			if(!moveFinished)return true;
			PuzzleView view = (PuzzleView) v;
			// Row and column of the touched cell are derived from the view's currentId.
			pointDownX = view.currentId / cols;
			pointDownY = view.currentId % cols;
			int size = view.getSize();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isShowFullImage) {
					updatePuzzle();
					startButton.setVisibility(View.VISIBLE);
					return true;
				}else{
					// Only cells sharing a row or column with the blank, and not the blank itself,
					// can be dragged.
					if ((pointDownX == nonIdX && pointDownY == nonIdY)
							|| (pointDownX != nonIdX && pointDownY != nonIdY))
						return true;
					resetTouchState();
					startLeft = view.getLeft();
					startTop = view.getTop();
					// The finger's position inside the view is captured only once per drag,
					// because it is cleared on release.
					if(x_offset == 0&&y_offset == 0){
						x_offset = (int)event.getX();
						y_offset = (int)event.getY();
					}
					onCellTouchDown(v, event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isShowFullImage) {
					return true;
				}
				else {
					if ((pointDownX == nonIdX && pointDownY == nonIdY)
							|| (pointDownX != nonIdX && pointDownY != nonIdY))
						return true;
				}
				if(!hasTouchDown)return true;
				int left,top;
				// Converts screen coordinates to board-layout coordinates by removing the finger
				// offset and the board's and its parent's positions.
				left = (int) event.getRawX()-x_offset-puzzleMatrix.getLeft();
				top = (int) event.getRawY()-y_offset-puzzleMatrix.getTop()-((View)puzzleMatrix.getParent()).getTop();
				listMoveView=getListMoveFrom(pointDownX, pointDownY);
				int k=0;
				// The drag is locked to one axis and clamped between the start position and one
				// cell toward the blank: a cell left of the blank stays within [startLeft,
				// startLeft+size].
				if(pointDownX == nonIdX){
					top =view.getTop();
					if(pointDownY<nonIdY){
						if(left <= startLeft)left =startLeft;
						if(left >= startLeft+size)left = startLeft+size;
					}
					else{
						if(left <= startLeft-size)left =startLeft-size;
						if(left >= startLeft)left = startLeft;
					}
				} else{
					left=view.getLeft();
					if(pointDownX<nonIdX){
						if(top <= startTop)top =startTop;
						if(top >= startTop+size)top = startTop+size;
					}
					else{
						if(top <= startTop-size)top = startTop-size;
						if(top >= startTop)top = startTop;
					}
				}
				// Keeps the dragged chain from going past the layout's left edge.
				if(left<=0)left=0;
				k=0;
				for(PuzzleView puzzleView:listMoveView){
					puzzleView.setLayoutParams(new android.widget.AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,left+moveDeltaX*k*size,top+moveDeltaY*k*size));
					k++;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isShowFullImage) {
					isShowFullImage = false;
					return true;
				}
				else{
					if ((pointDownX == nonIdX && pointDownY == nonIdY)
							|| (pointDownX != nonIdX && pointDownY != nonIdY))
						return true;
				}
				// Cleared so the next touch-down captures a new finger offset.
				x_offset = 0;
				y_offset = 0;
				if(!hasTouchDown)return true;
				hasTouchDown= false;
				int xStart = view.getLeft() - startLeft;
				int yStart = view.getTop() - startTop;
				k=0;
				// All dragged views snap back to their slots; any committed slide shows through
				// the redrawn images.
				for(PuzzleView puzzleView:listMoveView){
					puzzleView.setLayoutParams(new android.widget.AbsoluteLayout.LayoutParams(
							size, size, startLeft + moveDeltaX*k*size, startTop
							+ moveDeltaY*k*size));
					k++;
				}
				// With a 102 px cell, a drag over 25 px commits the slide; below, sound and
				// vibration still play if it went over 17 px.
				if (Math.abs(xStart) > size / 4 || Math.abs(yStart) > size / 4) {
					moveListPuzzleMatrix(pointDownX, pointDownY);
					updatePuzzle();
				}
				// The pass check runs even when no slide was committed, but only with the blank at
				// home.
				if (nonIdX == NONIDX && nonIdY == NONIDY && isPuzzlePassed()) {
					doWhenLevelPass();
				}
				else{
					if (Math.abs(xStart) <= size / 6 && Math.abs(yStart) <= size / 6)
						return true;
					if(isSoundOn)
						soundManager.playSound(SOUND_SWAP);
					if(isVibrateOn)
						myVib.vibrate(30);
				}
				break;
			default:
				break;
			}
			return true;
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_PUBLISHER_HOME, 0,"Publisher Home").setIcon(R.drawable.publisher_ic);
		menu.add(0, MENU_RESHUFFLE, 0, "Reshuffle").setIcon(R.drawable.resuffleicon);
		menu.add(0, MENU_MORE_GAME, 0, "More Game").setIcon(R.drawable.moregameicon);
		menu.add(0, MENU_QUIT, 0, "Quit").setIcon(R.drawable.quiticon);
		return true;
	}

	/**
	 * Reshuffle starts the current level again with a new shuffle. The mode items switch mode and
	 * restart. The setting item stores the mode before opening the settings screen, whose result
	 * onActivityResult handles.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_QUIT:
			quitConfirmation();
			break;
		case MENU_RESHUFFLE:
			tryToStartNewGame(false);
			break;
		case MENU_MORE_GAME:
			tryToOpenMoreGame();
			break;
		case MENU_HIGH_SCORE:
			showHighScore();
			break;
		case MENU_GAME_MODE_EASY:
			changeGameMode("Kid");
			break;
		case MENU_GAME_MODE_NORMAL:
			changeGameMode("Normal");
			break;
		case MENU_GAME_MODE_INSANE:
			changeGameMode("Insane");
			break;
		case MENU_PUBLISHER_HOME:
			Common.openAndSubmitSearchQueryToMarket(DraraNor.this, "samplestudio OR samplestudio.example");
			break;
		case MENU_SETTING:
			configManager.putString("CURRENT_GAME_MODE", currentGameMode);
			configManager.commit();
			Intent configIntent = new Intent(this, SettingManager.class);
			startActivityForResult(configIntent, SETTING_REQUEST);
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Submits the player name, total mode score, the last passed level, the time and the mode.
	 */
	private void submitScoreToOpenFeint(int mScore) {
		hsManager.submitScore(new Highscore(currentProfile.getPlayerName(), mScore, currentlevel - 1, playDuration, currentGameMode));
	}

	/**
	 * The mode is set before reading the score and level, because both are stored per mode. The
	 * profile is saved and a new shuffled game starts in that mode.
	 */
	private void changeGameMode(String gameMode) {
		currentProfile.setCurrentMode(gameMode);
		currentGameMode = gameMode;
		currentScore = getCurrentScore();
		currentlevel = currentProfile.getLevel(gameMode);
		profileManager.saveProfile(currentProfile);
		profileManager.saveCurrentProfile(currentProfile);
		tryToStartNewGame(false);
		if (currentGameMode.equals("Kid")) {
			Toast toast = Toast.makeText(this,
					R.string.change_gamemode_kid,
					Toast.LENGTH_SHORT);
			toast.show();
		}
		if (currentGameMode.equals("Insane")) {
			Toast toast = Toast.makeText(this,
					R.string.change_gamemode_hard,
					Toast.LENGTH_SHORT);
			toast.show();
		}		
	}

	/**
	 * The volume keys skip the activity's normal key dispatch. Releasing volume up unmutes the
	 * sound manager when music volume is above zero.
	 */
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean isKeyUp = (event.getAction() == KeyEvent.ACTION_UP);
		int keyCode = event.getKeyCode();	    

		switch(keyCode){
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return false;

		case KeyEvent.KEYCODE_VOLUME_UP:
			if (isKeyUp) {
				AudioManager mAudioManager = (AudioManager)DraraNor.this.getSystemService(Context.AUDIO_SERVICE);
				int volumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if(volumeCurrent>0)
					soundManager.setUnmute();
			}
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Every setting defaults to on when it has never been saved.
	 */
	private void updateSetting() {
		isSoundOn = configManager.getBoolean("SOUND_VALUE",true);
		isVibrateOn = configManager.getBoolean("VIBRATE_VALUE",true);
		isBounder = configManager.getBoolean("BOUND_VALUE",true);
		isShowIndex = configManager.getBoolean("INDEX_VALUE",true);
	}

	private void showHighScore() {
		new HighScoreManager(this, true).showHighScores();
	}

	/**
	 * On the first start, it loads the profile, which also starts the game. prefs is assigned
	 * before the score is read from it.
	 */
	public void onStart() {
		if (firstLoad) {
			setProfile();
			prefs = getSharedPreferences("DraraNor", 0);
			currentScore = getCurrentScore();
			firstLoad = false;
		}
		super.onStart();
	}

	/**
	 * Uses a single fixed player name and creates its profile on first use. A profile without a
	 * mode is given Normal and saved, and the game then starts with isFirstLoad true so a saved
	 * board can be restored.
	 */
	public void setProfile() {
		profileManager.loadAllProfiles();
		String plrName="Anonymous";
		currentProfile = profileManager.getProfileByName(plrName);
		// New user
		if (currentProfile == null) {
			profileManager.saveNewProfile(plrName);
			profileManager.saveCurrentProfile(
					profileManager.getProfileByName(plrName));
			currentProfile = profileManager.getProfileByName(plrName);
		}
		currentGameMode = currentProfile.getCurrentMode();
		if(currentGameMode == null)
		{
			currentGameMode = "Normal";
			currentProfile.setCurrentMode(currentGameMode);
			profileManager.saveProfile(currentProfile);
			profileManager.saveCurrentProfile(currentProfile);
		}
		tryToStartNewGame(true);
	}


	/**
	 * Opens the game list screen; if it returns result code 1000, onActivityResult finishes this
	 * activity.
	 */
	public boolean quitConfirmation()
	{
		Intent moreGameActivity = new Intent(this, MoreGameList.class);
		Bundle aBundle = new Bundle();
		aBundle.putString("MORE_GAME_LIST_URL", "http://ads.example/quit_confirm.xml");
		moreGameActivity.putExtras(aBundle);
		startActivityForResult(moreGameActivity, 0);
		return true;
	}

	public boolean tryToOpenMoreGame()
	{		
		Intent moreGameActivity = new Intent(this, MoreGameList.class);
		Bundle aBundle = new Bundle();
		aBundle.putString("MORE_GAME_LIST_URL", "http://ads.example/moregame.xml");
		aBundle.putBoolean("DISABLE_CLOSE_APP_BUTTON_IN_GAME", true);
		moreGameActivity.putExtras(aBundle);
		startActivityForResult(moreGameActivity, 0);		
		return true;
	}

	/**
	 * Result code 1000 from any launched screen finishes this activity. The request code then
	 * decides whether to reload settings or the profile.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (resultCode) {
		case 1000:
			finish();
			break;
		default:
			break;
		}
		switch (requestCode) {
		case SETTING_REQUEST:
			updateSetting();
			// The board is redrawn with new settings unless the finished picture or the preview is
			// showing.
			if(!isLevelComplete&&!isShowFullImage)updatePuzzle();
			break;

		case HIGHSCORE_REQUEST:
			if (resultCode == RESULT_OK) {
				currentProfile = profileManager.getCurrentProfile();
				tryToStartNewGame(false);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stops the random loop and, for an unfinished level, the timer; isTimePause tells onResume to
	 * restart it.
	 */
	@Override
	public void onPause() {
		if(isIniting){
			randomMoveHandler.removeCallbacks(randomMoveRunnable);
			isIniting=false;
		}
		if(!isLevelComplete){
			mHandler.removeCallbacks(mUpdateTimeTask);
			isTimePause = true;
		}
		super.onPause();
	}

	/**
	 * Saves the ids and then the blank's row and column, joined by Highscore.spliter, under the
	 * player name, along with moves, time and mode. A 3x3 board gives 11 fields.
	 */
	protected void onStop() {
		if(currentProfile != null) {
			String currentMatrix = "";
			for (int i = 0; i < rows; i++)
				for (int j = 0; j < cols; j++)
					currentMatrix = currentMatrix + puzzleMatrixId[i][j] + Highscore.spliter;
			currentMatrix = currentMatrix + nonIdX + Highscore.spliter + nonIdY;
			configManager.putString(currentProfile.getPlayerName()+ CUR_SAVED_MATRIX, currentMatrix);
			configManager.putInt(currentProfile.getPlayerName()+ CUR_SAVED_MOVES, numberMoveCount);
			configManager.putInt(currentProfile.getPlayerName()+ CUR_SAVED_TIME, playDuration);
			configManager.putString(currentProfile.getPlayerName()+ CUR_SAVED_MODE, currentGameMode);
			configManager.commit();
		}
		super.onStop();
	}

	/**
	 * Returns false without changing the board when no board is saved, the field count does not
	 * match the current grid, or the mode differs. Otherwise it loads the ids, blank position,
	 * moves and time.
	 */
	public boolean populateCurrentSavedMatrix() {
		String curSaveMatrix = configManager.getString(
				currentProfile.getPlayerName()+ CUR_SAVED_MATRIX, null);
		if(curSaveMatrix == null)
			return false;
		String[] arr = curSaveMatrix.split(Highscore.spliter);
		// A 3x3 grid needs 9 ids plus 2 blank coordinates, so 11 fields; a board saved at another
		// level size is rejected here.
		if (arr.length != rows * cols + 2)
			return false;
		String curSavedMode = configManager.getString(
				currentProfile.getPlayerName()+ CUR_SAVED_MODE, null);
		if(curSavedMode == null || !(curSavedMode.equals(currentGameMode)))
			return false;

		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < cols; j++)
			{
				String cellValue = arr[j + i * cols];
				puzzleMatrixId[i][j] = Integer.parseInt(cellValue);
			}
		}
		nonIdX = Integer.parseInt(arr[rows * cols]);
		nonIdY = Integer.parseInt(arr[rows * cols + 1]);
		numberMoveCount =  configManager.getInt(
				currentProfile.getPlayerName()+ CUR_SAVED_MOVES, 0);
		playDuration = configManager.getInt(currentProfile.getPlayerName()+ CUR_SAVED_TIME, 0);
		return true;
	}

	/**
	 * Parses image_info with the same rules as loadImageInformationFromRes.
	 */
	private ArrayList<int[]> loadImageInfoFromRes() {
		String result=ReadText.readTextResource(DraraNor.this,R.drawable.image_info);
		String[] resultArray=result.split("\n");
		int i=0;
		ArrayList<int[]> arrayNew=new ArrayList<int[]>();
		for(String item:resultArray){
			if(item.trim().length()!=0){
				int[] temp = filterString(item);
				if(i!=0&&temp!=null){
					arrayNew.add(temp);
				}
				i++;
			}
		}
		return arrayNew;
	}

	/**
	 * Parses a line such as "3=40,0" into {3,40,0}; any missing part or non-number makes it return
	 * null.
	 */
	private int[] filterString(String string) {
		int info[] = new int[3];
		String[] str = string.split("=");
		try
		{
			info[0] = Integer.parseInt(str[0].trim());
			String[] str1 = str[1].split(",");
			info[1] = Integer.parseInt(str1[0].trim());
			info[2] = Integer.parseInt(str1[1].trim());
		}catch (Exception e) {
			info = null;
		}
		return info;
	}

	/**
	 * The resource stream is closed even if setting the wallpaper throws.
	 */
	private void setWallPaper(int imageId) throws IOException {
		InputStream inputIS = this.getResources().openRawResource(imageId);
		try {
			setWallpaper(inputIS);
		} finally {
			inputIS.close();
		}
	}

	/**
	 * Asks for confirmation before setting the current level's image as wallpaper; the toast shows
	 * only on success, and failures are logged.
	 */
	private void setWallPaper() {
		final Context context = getBaseContext();
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(SET_WALLPAPER_CONFIRM_TEXT).setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					setWallPaper(R.drawable.wallpaper_01+levelImageId);
					Toast toast = Toast.makeText(context,
							WALLPAPER_CHANGED_TOAST, Toast.LENGTH_SHORT);
					toast.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setNegativeButton(CANCEL_TEXT, null)
		.show();
	}

	/**
	 * Frees the tile, blank and source bitmaps; any exception, such as when no board was built, is
	 * only logged.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    try
	    {
	    	for(int i = 0; i < bitmapMatrix.length; i++)
	    	{
	    		bitmapMatrix[i].recycle();
	    	}
	    	nonBitmap.recycle();
	    	wallPaperBitmapOrigin.recycle();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes NUMB_RANDOM_MOVE animated random slides, one at a time every 50 ms. It then resets the
	 * time and flags and restarts the timer. A counter already above the limit stops it at once.
	 */
	private Runnable startGameRunnable = new Runnable(){
		public void run() {
			if(moveFinished)
			{
				if(timeStartInit>NUMB_RANDOM_MOVE){
					timeStartInit = 0;
					return;
				}
				timeStartInit++;
				int randomDirection, i;
				for (i = 1; i < 5; i++)
					listRandom[i - 1] = i;
				if (nonIdX == rows - 1 )
					listRandom[0] = 0;
				if (nonIdY == cols - 1 )
					listRandom[3] = 0;
				if (nonIdX == 0)
					listRandom[2] = 0;
				if (nonIdY == 0 )
					listRandom[1] = 0;
				if(nonNextMove!=0){
					listRandom[nonNextMove-1] = 0;
				}
				ArrayList<Integer> list=new ArrayList<Integer>();
				for (int item : listRandom)
				{
					if(item!=0)
						list.add(item);
				}
				Collections.shuffle(list);
				randomDirection=list.get(0).intValue();
				switch (randomDirection) {
				case UP:
					dx = 1;
					dy = 0;
					moveWithAnimation();
					nonNextMove = DOWN;
					break;
				case DOWN:
					dx = -1;
					dy = 0;
					moveWithAnimation();
					nonNextMove = UP;
					break;
				case RIGHT:
					dx = 0;
					dy = -1;
					moveWithAnimation();
					nonNextMove = LEFT;
					break;
				case LEFT:
					dx = 0;
					dy = 1;
					moveWithAnimation();
					nonNextMove = RIGHT;
					break;
				}
				// After the last slide starts, play begins: time restarts from zero and the random
				// loop and timer callbacks are reset.
				if(timeStartInit == NUMB_RANDOM_MOVE){
					playDuration = 0;
					timeStartInit = 0;
					mStartTime = System.currentTimeMillis();
					startGameHandler.removeCallbacks(this);
					isIniting=false;
					isInited=true;
					updatePuzzle();
					isLevelComplete = false;
					moveFinished=true;
					mTextMove.setText("Moves: " + numberMoveCount);
					mTextLevel.setText("Level: " + currentlevel +"/"+"oo");
					mHandler.removeCallbacks(mUpdateTimeTask);
					moveHandler.removeCallbacks(moveRunnable);
					randomMoveHandler.removeCallbacks(randomMoveRunnable);
					mHandler.postDelayed(mUpdateTimeTask, 100);
					return;
				}
			}
			startGameHandler.postDelayed(this, 50);	
		}
	};

	/**
	 * Shows minutes and seconds since mStartTime, such as "1:15" for 75 seconds or "1:05" for 65.
	 * It adds one to playDuration per tick.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			long millis = System.currentTimeMillis() - mStartTime;
			int seconds = (int) (millis / 1000);
			int minutes = seconds / 60;
			seconds = seconds % 60;

			if (seconds < 10) {
				mTextTime.setText(TIME_COUNTER_TEXT + minutes + ":0" + seconds);
			} else {
				mTextTime.setText(TIME_COUNTER_TEXT + minutes + ":" + seconds);
			}
			playDuration++;
			mHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Menu dialog that swaps its content between the main menu, settings and game-mode layouts.
	 * Its choices are written back through the activity's config and mode methods.
	 */
	public class MenuDialog extends AlertDialog {

		public static final String TAG = "MenuDialog";
		private Context context;
		private String currentMode;
		private Button settingButton,
		resumeButton,
		gameModesButton,
		gameModesBackButton,
		settingBackButton,
		quitButton,
		highscoreButton;
		private RadioButton kidModeButton;
		private RadioButton normalModeButton;
		private RadioButton insaneModeButton;
		private String gameModes[] = new String[3];	
		private LinearLayout menuLayout;
		private AbsoluteLayout settingLayout;
		private AbsoluteLayout gameModesLayout;
		private RadioButton modesButton[];

		/**
		 * Stores the mode shown as selected and builds all three layouts at once.
		 */
		public MenuDialog(Context context, String currentGameMode) {
			super(context);
			this.context = context;
			this.currentMode = currentGameMode;
			gameModes[0] = "Kid";
			gameModes[1] = "Normal";
			gameModes[2] = "Insane";
			init();
		}

		public MenuDialog(Context context, int theme, String currentGameMode) {
			super(context, theme);
			this.context = context;
			this.currentMode = currentGameMode;
			gameModes[0] = "Kid";
			gameModes[1] = "Normal";
			gameModes[2] = "Insane";
			init();
		}

		private void init() {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			menuLayout = (LinearLayout) li.inflate(R.layout.menu_dialog, null);
			settingLayout = (AbsoluteLayout) li.inflate(R.layout.menu_setting_dialog, null);
			gameModesLayout = (AbsoluteLayout) li.inflate(R.layout.menu_gamemode_dialog, null);
			settingButton = (Button) menuLayout.findViewById(R.id.menu_setting);
			gameModesButton = (Button) menuLayout.findViewById(R.id.menu_gamemode);
			resumeButton = (Button) menuLayout.findViewById(R.id.menu_resume);
			quitButton = (Button) menuLayout.findViewById(R.id.menu_quit);
			highscoreButton = (Button) menuLayout.findViewById(R.id.menu_highscores);
			settingButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Buttons switch the dialog's content view between the prebuilt layouts
					// instead of opening new dialogs.
					setContentView(settingLayout);					
				}
			});
			gameModesButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setContentView(gameModesLayout);					
				}
			});
			resumeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();					
				}
			});
			quitButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					quitGame();					
				}
			});
			highscoreButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showHighScore();					
				}
			});

			//setting
			settingBackButton = (Button) settingLayout.findViewById(R.id.menu_setting_back);
			settingSound = (CheckBox) settingLayout.findViewById(R.id.menu_setting_sound);
			settingVibrator = (CheckBox) settingLayout.findViewById(R.id.menu_setting_vibrator);
			settingBounder = (CheckBox) settingLayout.findViewById(R.id.menu_setting_bounder);
			settingIndex = (CheckBox) settingLayout.findViewById(R.id.menu_setting_index);
			// Reloads the saved settings so the checkboxes start in the stored state.
			updateSetting();
			settingSound.setChecked(isSoundOn);
			settingVibrator.setChecked(isVibrateOn);
			settingBounder.setChecked(isBounder);
			settingIndex.setChecked(isShowIndex);
			// Each checkbox commits its setting at once; the board applies them when the dialog is
			// dismissed.
			settingSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					configManager.putBoolean("SOUND_VALUE",isChecked);
					configManager.commit();
				}
			});
			settingVibrator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					configManager.putBoolean("VIBRATE_VALUE",isChecked);
					configManager.commit();
				}
			});
			settingBounder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					configManager.putBoolean("BOUND_VALUE",isChecked);
					configManager.commit();
				}
			});
			settingIndex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					configManager.putBoolean("INDEX_VALUE",isChecked);
					configManager.commit();
				}
			});
			settingBackButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setContentView(menuLayout);					
				}
			});

			//game mode
			gameModesBackButton = (Button) gameModesLayout.findViewById(R.id.menu_gamemode_back);
			gameModesBackButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setContentView(menuLayout);					
				}
			});
			modesButton = new RadioButton[3];
			kidModeButton = (RadioButton) gameModesLayout.findViewById(R.id.menu_gamemode_kid);
			normalModeButton = (RadioButton) gameModesLayout.findViewById(R.id.menu_gamemode_normal);
			insaneModeButton = (RadioButton) gameModesLayout.findViewById(R.id.menu_gamemode_insane);
			modesButton[0] = kidModeButton;
			modesButton[1] = normalModeButton;
			modesButton[2] = insaneModeButton;
			// The current mode is checked before listeners are attached, so this initial check
			// does not trigger a mode change.
			updateGameMode();
			for(int i=0;i<modesButton.length;i++){
				final int ii = i; 
				modesButton[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
						if(isChecked){
							// The other mode buttons are unchecked by hand before changeGameMode
							// restarts the game in the chosen mode.
							for(int j=0;j<modesButton.length;j++){
								if(!modesButton[j].equals(buttonView))
									modesButton[j].setChecked(false);
							}
							changeGameMode(gameModes[ii]);
						}
					}
				});
			}

			//dismiss

			this.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					updateSetting();
					if(!isLevelComplete&&!isShowFullImage)updatePuzzle();
				}
			});
		}	


		private CheckBox settingSound;
		private CheckBox settingVibrator;
		private CheckBox settingBounder;
		private CheckBox settingIndex;

		public void setGameMode(String gameMode) {
			this.currentMode = gameMode;
			updateGameMode();
		}

		/**
		 * Any mode other than Kid or Normal selects the Insane button.
		 */
		private void updateGameMode() {
			if (currentMode.equals("Kid")) kidModeButton.setChecked(true);
			else  if(currentMode.equals("Normal"))normalModeButton.setChecked(true);
			else  insaneModeButton.setChecked(true);
		}

		private void quitGame() {
			quitConfirmation();
		}

		/**
		 * The dialog opens on the main menu layout.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(menuLayout);
		}
	}


}
