/*
 * An EditText that swaps the system text context menu for its own popup of select, select-all,
 * cut, copy and paste buttons, placed near the cursor or selection in screen coordinates. Touch
 * handling works through a shared EditTextStatus: a down near a selection end starts a handle
 * drag, which doSelect carries out on each move. A long press enters a mode where moves slide the
 * cursor through doEnlargeMove. Releasing either mode rebuilds the menu with setupIphoneMenu and
 * shows it at the cursor. Selection changes, single and double taps can also show it, while any
 * text edit, new touch or window focus change dismisses it.
 */
package com.drararo.memo.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.MovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.drararo.memo.R;

/**
 * Serves as PopMenuWidgetListener by passing motion and key events straight to its popup, and
 * reports each menu show or dismiss to one optional listener.
 */
public class IphoneEditText extends EditText implements PopMenuWidgetListener {
    private final String TAG = "IphoneEditText";
    /**
     * A constant true, so every log guarded by DEBUG runs.
     */
    private final boolean DEBUG = true;

    /**
     * Gates showMenu and dismissMenu; when false, neither the popup nor the listener is touched.
     */
    private boolean  mShowMenuable = false;
    private boolean  mShowEnlargeable = false;
    /**
     * The most recent event given to onTouchEvent, read by onDraw while enlarge mode is on.
     */
    private MotionEvent mLastEvent;

    /**
     * Shared by the touch handler, onSelectionChanged and the gesture listener; see EditTextStatus
     * for each flag.
     */
    private EditTextStatus mStatus;

    private static final int ENLARGE_TEXT_SIZE_OFFSET = 0;
    private IphoneMenuPopupWindow  mMenuPopwindow;
    private GestureDetector mGestureDetector;

    /**
     * Pixel margins from dimension resources, added on every side of the rectangles computed for
     * the cursor and for text offsets. They widen the touch target around a selection end and move
     * the menu anchor above the cursor.
     */
    private int CURSOR_NEARBY_OFFSET_X; 
    private int CURSOR_NEARBY_OFFSET_Y; 

    public IphoneEditText(Context context) {
        super(context);
        init(context);
    }
    public IphoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public IphoneEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * onSelectionChanged treats a non-null mMenuPopwindow as the sign that setup is done, so
     * mStatus has to be assigned before the popup is created.
     */
    private void init(Context context) {
        mShowEnlargeable = true;
        mShowMenuable = true;


        CURSOR_NEARBY_OFFSET_X = getResources().getDimensionPixelOffset(R.dimen.iphoneview_menu_edittext_cursor_nearby_offset_X);
        CURSOR_NEARBY_OFFSET_Y = getResources().getDimensionPixelOffset(R.dimen.iphoneview_menu_edittext_cursor_nearby_offset_Y);
        setHighlightColor(getResources().getColor(R.color.height_light_text_color));
        // Only beforeTextChanged acts: the menu is dismissed before any edit lands, so it never
        // stays anchored to text that has moved.
        addTextChangedListener(new TextWatcher(){


            @Override
            public void afterTextChanged(Editable edit) {
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                if(DEBUG){
                    Log.d(TAG, "beforeTextChanged cancelShow()");
                    Log.d(TAG, "beforeTextChanged start: " + start + "after: " + after + "count: " + count);
                }
                dismissMenu();
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

        });
        mStatus = new EditTextStatus();
        // Fed at the end of onTouchEvent. Its listener drives long press (enlarge mode), single
        // tap (alternating menu) and double tap at the end of the text.
        mGestureDetector = new GestureDetector(new EditTextSimpleOnGestureListener());
        mMenuPopwindow = new IphoneMenuPopupWindow( context);
        // Each popup button maps to the standard TextView context-menu id through
        // onTextContextMenuItem. Select all does not dismiss here: the selection it makes reaches
        // onSelectionChanged, which rebuilds the items for a selection and shows the menu again.
        mMenuPopwindow.setOnIphoneMenusSelectListener(new IphoneMenuPopupWindow.OnIphoneMenusSelectListener(){


            @Override
            public void onSelectallMenuSelected() {
                onTextContextMenuItem(android.R.id.selectAll);
            }


            @Override
            public void onSelectMenuSelected() {
                onTextContextMenuItem(android.R.id.startSelectingText);
                dismissMenu();
            }


            @Override
            public void onPasteMenuSelected() {
                onTextContextMenuItem(android.R.id.paste);
                dismissMenu();
            }


            @Override
            public void onCutMenuSelected() {
                onTextContextMenuItem(android.R.id.cut);
                dismissMenu();
            }


            @Override
            public void onCopyMenuSelected() {
                onTextContextMenuItem(android.R.id.copy);
                dismissMenu();
            }
        });
    }
    //disable TextView  menus
   @Override
   protected void onCreateContextMenu(ContextMenu menu) {
   }
    /**
     * Clears the popup and adds buttons to fit the current state: select and select-all when
     * nothing is selected, cut and copy when something is, and paste in either state. Returns
     * whether any button was added, and every caller shows the menu only then. Example: an empty
     * editable field with text on the clipboard gets paste alone; with an empty clipboard the
     * result is false and no menu appears.
     */
    private boolean setupIphoneMenu() {
        boolean menuIsValidate = false;
        mMenuPopwindow.cleanMenuItems();

        // canSelectText and canSelectAll test the same conditions, so select and select-all appear
        // together or not at all.
        if (!mStatus.hasSelection && canSelectText()) {
            mMenuPopwindow.addMenuItemByTag(IphoneMenuPopupWindow.TAG_BUTTON_SELECT);
            menuIsValidate = true;
        }
        if (!mStatus.hasSelection && canSelectAll()) {
            mMenuPopwindow.addMenuItemByTag(IphoneMenuPopupWindow.TAG_BUTTON_SELECTALL);
            menuIsValidate = true;

        }

        if (mStatus.hasSelection && canCut()) {
            mMenuPopwindow.addMenuItemByTag(IphoneMenuPopupWindow.TAG_BUTTON_CUT);
            menuIsValidate = true;
        }
        if (mStatus.hasSelection && canCopy()) {
            mMenuPopwindow.addMenuItemByTag(IphoneMenuPopupWindow.TAG_BUTTON_COPY);
            menuIsValidate = true;
        }

        // Paste does not depend on hasSelection, so it can sit beside either group.
        if (canPaste()) {
            mMenuPopwindow.addMenuItemByTag(IphoneMenuPopupWindow.TAG_BUTTON_PASTE);
            menuIsValidate = true;
        }
        return menuIsValidate;
    }
    /**
     * True only for non-empty Spannable text whose movement method allows arbitrary selection.
     */
    private boolean canSelectAll() {
        boolean canSelect = false;
        CharSequence text = getText();
        MovementMethod movement = getMovementMethod();
        canSelect = (text instanceof Spannable) && (text.length() != 0) && (movement != null) && (movement.canSelectArbitrarily());

        return canSelect;
    }
    private boolean canSelectText() {
        boolean canSelectText = false;
        CharSequence text = getText();
        MovementMethod movement = getMovementMethod();
        canSelectText = (text instanceof Spannable) && (text.length() != 0) && (movement != null) && (movement.canSelectArbitrarily());
        return canSelectText;
    }


    /**
     * Password-transformed text is never cuttable. Otherwise the text must be non-empty and
     * Editable, have a selection start, and have a key listener so the user can edit it. An empty
     * selection is excluded by the hasSelection check in setupIphoneMenu, not here.
     */
    private boolean canCut() {
        boolean cutEnable = false;
        CharSequence text = getText();
        TransformationMethod tmovmeth = getTransformationMethod();
        if (tmovmeth instanceof PasswordTransformationMethod) 
        {
            // password text can't be cut
        } else {
            KeyListener key = getKeyListener();
            cutEnable = (text.length() > 0 ) && ( getSelectionStart() >= 0 )&& (text instanceof Editable)&& (key != null);
        }
        return cutEnable;
    }

    /**
     * Unlike canCut, this needs no Editable text or key listener, so read-only text can be copied
     * but not cut.
     */
    private boolean canCopy() {
        boolean copyEnable = false;
        CharSequence text = getText();
        TransformationMethod tmovmeth = getTransformationMethod();
        if (tmovmeth instanceof PasswordTransformationMethod) 
        {
            // password text can't be copied
        } else {
            copyEnable =  (text.length() > 0 ) && ( getSelectionStart() >= 0 ) ;
        }
        return copyEnable;
    }

    /**
     * The clipboard service is queried only after the field proves editable and has both selection
     * ends, so a read-only field never reaches it.
     */
    private boolean canPaste() {
        boolean pasteEnable = false;
        CharSequence text = getText();
        KeyListener key = getKeyListener();
        pasteEnable = (text instanceof Editable) && (key != null) && (getSelectionStart() >= 0 ) && (getSelectionEnd() >= 0 );
        if (pasteEnable) {
            ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            pasteEnable = clip.hasText();
        }      
        return pasteEnable;
    }

    /**
     * Keeps mStatus.hasSelection in step with the real selection. During a handle drag (onSelect)
     * it shows nothing, because ACTION_UP shows the menu when the drag ends. Outside a drag, a
     * non-empty selection gets the menu above its centre.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if (DEBUG) {
            Log.d(TAG, "onSelectionChanged");
        }
        super.onSelectionChanged(selStart, selEnd);

        if (mMenuPopwindow != null) {
            // For example 3..3 is a bare cursor, so hasSelection becomes false, and any handle
            // drag in progress ends because there is nothing left to drag.
            mStatus.hasSelection = selStart != selEnd;
            if (mStatus.hasSelection == false) {
                mStatus.onSelect = false;
            }

            if (mStatus.onSelect) {
                if (DEBUG) {
                    Log.d(TAG, "mStatus.onSelect true return ");
                }
            } else {
                Log.d(TAG, "onSelectionChanged selStart: " + selStart + "selEnd: "
                        + selEnd);
                if (mStatus.hasSelection && setupIphoneMenu()) {
                    Rect selectionLocationRectF = new Rect();
                    getSelectionLocationInScreen(selectionLocationRectF);
                    if (DEBUG) {
                        Log.d(TAG, "centerX() = " + selectionLocationRectF.centerX() + ", top = " + selectionLocationRectF.top);
                    }
                    // Anchored at the horizontal centre and top edge of the selection rectangle,
                    // both in screen pixels.
                    showMenu(selectionLocationRectF.centerX(), selectionLocationRectF.top);
                }
            }
        }
    }

    /**
     * A down event dismisses the menu and, when there is a selection, checks whether the touch
     * lands on its start or end. A miss leaves selection mode. Move events go to the handle drag
     * or enlarge mode when one is active. An up event ends either mode and shows the menu at the
     * cursor.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (DEBUG) {
            Log.d(TAG, "onTouchEvent x = " +  ((int)event.getX()) + ", y = " + ((int)event.getY()));
        }
        int action = event.getAction();
        mLastEvent = event;
        if (DEBUG) {
            Log.d(TAG, "action = " + action);
        }

        if (action == MotionEvent.ACTION_DOWN) {
            dismissMenu();
            if (DEBUG) {
                Log.d(TAG, "mStatus.hasSelection = " + mStatus.hasSelection);
            }
            if(mStatus.hasSelection){

                mStatus.selectMode = judgeMotionEventPosition(event);
                if (DEBUG) {
                    Log.d(TAG, "judgeMotionEventPosition() = " + mStatus.selectMode);
                }

                // Any result other than TOUCH_POINT_NOT_TO_SECLECTION (start -1 or end -2) starts
                // a handle drag.
                mStatus.onSelect = mStatus.selectMode != EditTextStatus.TOUCH_POINT_NOT_TO_SECLECTION;
                if (mStatus.onSelect == false && mStatus.hasSelection) {
                    onTextContextMenuItem(android.R.id.stopSelectingText);
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Returning true here keeps these moves from the gesture detector and from TextView's
            // own handling, so they do not scroll or reposition the text.
            if (mStatus.onSelect) {
                doSelect(event);
                return true;
            } else if (mStatus.onEnlarge) {
                doEnlargeMove(event);
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Both flags are captured before they are cleared so the menu decision below sees what
            // this gesture was doing.
            boolean isOnEnlarge = mStatus.onEnlarge;
            boolean isOnSelect = mStatus.onSelect;
            if (isOnEnlarge) {
                mStatus.onEnlarge = false;
                // After an enlarge ends, the next qualifying single tap only flips this flag
                // instead of showing the menu.
                mStatus.isSingleTapShouldShowMenu = false;
            }

            if (isOnSelect) {
                mStatus.onSelect = false;
            }

            if ((isOnEnlarge || isOnSelect) && setupIphoneMenu()) {
                Rect cursorLocationRectF = new Rect();
                getCursorLocationOnScreen(cursorLocationRectF);
                showMenu(cursorLocationRectF.centerX(), cursorLocationRectF.top);
            }
        }
        // Because of the short circuit, the default TextView handling runs only when the gesture
        // detector reports the event unhandled.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Passed to showSoftInput by doSelect and holds the selection to apply once the input method
     * answers. Results are posted to this view's handler.
     */
    class CommitSelectionReceiver extends ResultReceiver {
        int mNewStart;
        int mNewEnd;

        CommitSelectionReceiver() {
            super(getHandler());
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // When the keyboard has just been shown, the old selection restored in doSelect is
            // kept and the new one is dropped.
            if (resultCode == InputMethodManager.RESULT_SHOWN) {
                return;
            }

            // The text may have shrunk before the answer arrives, so both ends are clamped.
            // Example: stored 10..12 with 8 characters left gives 8..8.
            int len = getText().length();

            if (mNewStart > len) {
                mNewStart = len;
            }
            if (mNewEnd > len) {
                mNewEnd = len;
            }

            Selection.setSelection(getText(), mNewStart, mNewEnd);
        }
    }

    /**
     * Moves a selection end to the touch point. A copy of the move event goes to the movement
     * method as an ACTION_UP so it handles the point as a finished touch. If that changes the
     * selection and the soft keyboard is requested, the old selection is restored and the new one
     * is deferred to CommitSelectionReceiver. Returns true when either step handled the event.
     */
    private boolean doSelect(MotionEvent event) {
        if (DEBUG) {
            Log.d(TAG, "doSelect event action = " + event.getAction());
        }
        MovementMethod movement = getMovementMethod();
        CharSequence text = getText();
        boolean handled = false;

        // Needs Spannable text and either a movement method or an editor; it also needs a layout
        // to map the touch.
        if ((movement == null && !onCheckIsTextEditor()) || !(text instanceof Spannable)) {
            return false;
        }
        Layout layout = getLayout();
        if ( layout == null) {
            return false;
        }

        if (DEBUG) {
            Log.d(TAG, "doSelect handle");
        }

        int oldSelStart = Selection.getSelectionStart(getText());
        int oldSelEnd = Selection.getSelectionEnd(getText());

        if (movement != null) {
            if (DEBUG) {
                Log.d(TAG, "movement.onTouchEvent ");
            }
            // A copy is used so the caller's event keeps its ACTION_MOVE action; the copy is
            // recycled right after use.
            MotionEvent upEvent = MotionEvent.obtain(event);
            upEvent.setAction(MotionEvent.ACTION_UP);
            handled |= movement.onTouchEvent(this, (Spannable) getText(), upEvent);
            upEvent.recycle();
        }
        if ((getText() instanceof Editable) && onCheckIsTextEditor() && isFocused()) {
            if (DEBUG) {
                Log.d(TAG, "isFocused true ");
            }
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            int newSelStart = Selection.getSelectionStart(getText());
            int newSelEnd = Selection.getSelectionEnd(getText());

            CommitSelectionReceiver csr = null;
            // A receiver is made only when the selection actually moved, so an unchanged selection
            // gives showSoftInput a null receiver.
            if (newSelStart != oldSelStart || newSelEnd != oldSelEnd) {

                csr = new CommitSelectionReceiver();
                csr.mNewStart = newSelStart;
                csr.mNewEnd = newSelEnd;
                if (DEBUG) {
                    Log.d(TAG, "csr.mNewStart :" + newSelStart);
                    Log.d(TAG, "csr.mNewStart :" + newSelEnd);
                }
            }


            // Only a moved selection (csr set) is rolled back here; the receiver reapplies the new
            // one unless the keyboard was newly shown.
            if (imm.showSoftInput(this, 0, csr) && csr != null) {
                if (DEBUG) {
                    Log.d(TAG, "imm.showSoftInput :" + oldSelStart);
                    Log.d(TAG, "imm.showSoftInput :" + oldSelEnd);
                }
                Selection.setSelection(getText(), oldSelStart, oldSelEnd);

                handled = true;
            }
        }

        if (handled) {
            if (DEBUG) {
                Log.d(TAG, "handled true ");
            }
            // Called directly so mStatus.hasSelection follows the drag. onSelect is still true, so
            // no menu appears, unless the drag collapsed the selection, which ends the drag.
            onSelectionChanged(Selection.getSelectionStart(getText()), Selection.getSelectionEnd(getText()));
            return true;
        }

        return false;
    }

    /**
     * Collapses the selection to the character under the finger while enlarge mode is on. It
     * returns false, but onTouchEvent returns true for the move regardless.
     */
    private boolean doEnlargeMove(MotionEvent event) {
        if (DEBUG) {
            Log.d(TAG, "doEnlargeMove() = ");
        }

        MovementMethod movement = getMovementMethod();
        CharSequence text = getText();
        if ((movement != null) && (text instanceof Spannable) && (getLayout() != null) && (movement != null)) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates: remove the padding around the text,
            // then add the scroll. Example: x 120 with total left padding 16 and scrollX 30 gives
            // 134.
            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();

            x += getScrollX();
            y += getScrollY();

            Layout layout = getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            if (DEBUG) {
                Log.d(TAG, "doEnlargeMove() setSelection off = " + off);
            }
            setSelection(off);
        }
        // Redraws on every move, even when no offset was computed.
        invalidate();
        return false;
    }

    /**
     * getFocusedRect gives the cursor rectangle relative to this view. It is shifted by the view's
     * screen position and grown by the nearby offsets. Example: left 50, right 52, view at x 100,
     * offset 10 gives left 140 and right 162.
     */
    private void getCursorLocationOnScreen(Rect rect) {
        getFocusedRect(rect);  //Get the cursor position relative the editText
        if (DEBUG) {
            Log.d(TAG, "left = " + rect.left + ", top = " + rect.top + ",right = " + rect.right + ", bottom = " + rect.bottom);
        }
        int editTextLocation[] = new int[2];
        getLocationOnScreen(editTextLocation);

        rect.left += editTextLocation[0] - CURSOR_NEARBY_OFFSET_X;
        rect.right += editTextLocation[0] + CURSOR_NEARBY_OFFSET_X;
        rect.top += editTextLocation[1] - CURSOR_NEARBY_OFFSET_Y;
        rect.bottom += editTextLocation[1] + CURSOR_NEARBY_OFFSET_Y;
    }

    /**
     * Builds a one-pixel-wide screen rectangle for a text offset from its line's top and bottom
     * and its primary horizontal position, padded by the nearby offsets.
     */
    private void getPositionLocationOnScreen(int position, Rect selectionLocation) {
        if (DEBUG) {
            Log.d(TAG, "getPositionLocationOnScreen = position " + position);
        }
        Layout layout = getLayout();
        // Offsets below 0 or at or past the text length return at once, leaving the caller's
        // rectangle as it was. A new Rect stays empty and matches no touch.
        if ((layout == null) || (position < 0) || (position >= getText().length())) {
            return;
        }
        int postionLineNum = layout.getLineForOffset(position);
        selectionLocation.top = layout.getLineTop(postionLineNum);
        selectionLocation.bottom = layout.getLineBottom(postionLineNum);
        selectionLocation.left = (int) layout.getPrimaryHorizontal(position);
        selectionLocation.right = selectionLocation.left + 1;

        if (DEBUG) {
            Log.d(TAG, "before fix location left = " + selectionLocation.left + ", top = " + selectionLocation.top + ",right = "
                    + selectionLocation.right + ", bottom = " + selectionLocation.bottom);
        }

        int editTextLocation[] = new int[2];
        getLocationOnScreen(editTextLocation);
        if (DEBUG) {
            Log.d(TAG, "editTextLocation x = " + editTextLocation[0] + "editTextLocation y = " + editTextLocation[1]);
        }

        selectionLocation.left += editTextLocation[0] - CURSOR_NEARBY_OFFSET_X;
        selectionLocation.right += editTextLocation[0] + CURSOR_NEARBY_OFFSET_X;
        selectionLocation.top += editTextLocation[1] - CURSOR_NEARBY_OFFSET_Y;
        selectionLocation.bottom += editTextLocation[1] + CURSOR_NEARBY_OFFSET_Y;

        if (DEBUG) {
            Log.d(TAG, "after fix location left = " + selectionLocation.left + ", top = " + selectionLocation.top + ",right = "
                    + selectionLocation.right + ", bottom = " + selectionLocation.bottom);
        }

    }

    /** 
     * Judges whether the motion event lies in the location of a text position.
     *  
     * @param e the motion event 
     * @param position the text position
     * @return true if the motion event is in the position location,
     *         false otherwise
     */  
      private boolean isMotionEventInPositionLocation(MotionEvent e,int position) {
        Rect selectionLocation = new Rect();
        getPositionLocationOnScreen(position, selectionLocation);
        // Raw coordinates are in screen pixels, the same space as the rectangle. The bounds test
        // below includes the right and bottom edges.
        int x = (int)e.getRawX();
        int y = (int)e.getRawY();
        return (selectionLocation.left <= x && selectionLocation.right >= x) && (selectionLocation.top <= y && selectionLocation.bottom >= y);
    }

    /** 
     * Judges whether the motion event lies in the cursor location.
     *  
     * @param e the motion event 
     * @return true if the motion event is in the cursor location,
     *         false otherwise
     */  
    private boolean isMotionEventInCursorLocation(MotionEvent e) {
        Rect selectionLocation = new Rect();
        getCursorLocationOnScreen(selectionLocation);
        int x = (int)e.getRawX();
        int y = (int)e.getRawY();
        return (selectionLocation.left <= x && selectionLocation.right >= x) && (selectionLocation.top <= y && selectionLocation.bottom >= y);
    }


    /** 
     * Judges whether the motion event lies at the selection start or end location.
     * If it lies at both, the closer one is chosen by distance.
     *  
     * @param e the motion event 
     * @return TOUCH_POINT_CLOSE_TO_SECLECTION_START, TOUCH_POINT_CLOSE_TO_SECLECTION_END
     *         or TOUCH_POINT_NOT_TO_SECLECTION
     */  
    private int judgeMotionEventPosition(MotionEvent e) {
        // Both ends are turned into padded screen rectangles and tested against the raw touch
        // point. Rect.contains excludes the right and bottom edges.
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();

        Rect startPosition = new Rect();
        Rect endPosition = new Rect();
        getPositionLocationOnScreen(selectionStart, startPosition);
        getPositionLocationOnScreen(selectionEnd, endPosition);

        int x = (int)e.getRawX();
        int y = (int)e.getRawY();
        if(DEBUG) {
            Log.d(TAG, "startLocation left = " + startPosition.left + ", top = " + startPosition.top + ",right = "
                    + startPosition.right + ", bottom = " + startPosition.bottom);
            Log.d(TAG, "endLocation left = " + endPosition.left + ", top = " + endPosition.top + ",right = "
                    + endPosition.right + ", bottom = " + endPosition.bottom);
            Log.d(TAG, "judgeMotionEventPosition x: " + x);
            Log.d(TAG, "judgeMotionEventPosition y: " + y);
        }
        if(!(startPosition.contains(x,y) || endPosition.contains(x,y))) {//both start and end are out of motion range
            return EditTextStatus.TOUCH_POINT_NOT_TO_SECLECTION;
        } else if(startPosition.contains(x,y) && !endPosition.contains(x,y)) {//only start in motion range
            return EditTextStatus.TOUCH_POINT_CLOSE_TO_SECLECTION_START;
        } else if(!startPosition.contains(x,y) && endPosition.contains(x,y)) {//only end in motion range
            return  EditTextStatus.TOUCH_POINT_CLOSE_TO_SECLECTION_END;
        } 
        //both start and end are in motion range

        //we then indicate it by the distance
        int xOfSelectStart = x - startPosition.centerX();
        // Squared distances to each rectangle's centre are compared without a square root. Ties go
        // to the start. Example: offsets (3,4) from the start give 25 and (0,2) from the end give
        // 4, so the end wins.
        int yOfSelectStart = y - startPosition.centerY();

        int xOfSelectEnd = x - endPosition.centerX();
        int yOfSelectEnd = y - endPosition.centerY();

        if(((xOfSelectStart * xOfSelectStart) + (yOfSelectStart * yOfSelectStart)) > 
            ((xOfSelectEnd * xOfSelectEnd) + (yOfSelectEnd * yOfSelectEnd))) {
            return EditTextStatus.TOUCH_POINT_CLOSE_TO_SECLECTION_END;
        } else {
            return EditTextStatus.TOUCH_POINT_CLOSE_TO_SECLECTION_START;
        }

    }

    /**
     * The focused rectangle is written first and is the result when there is no layout or either
     * selection end is negative. Otherwise the two ends are ordered, for example 9,4 becomes 4,9.
     * A selection spanning lines gets the whole view's screen bounds, and a single-line one gets
     * its own box.
     */
    private void getSelectionLocationInScreen(Rect selectionLocationRectF) {
        getFocusedRect(selectionLocationRectF);
        Layout layout = getLayout();
        if (layout != null) {
            int selectionEnd = getSelectionEnd();
            int selectionStart = getSelectionStart();
            if (selectionEnd < 0 || selectionStart < 0) {
                return;
            }

            if (selectionEnd < selectionStart) {  //exchange selectionEnd and selectionStart
                selectionEnd += selectionStart;
                selectionStart = selectionEnd - selectionStart;
                selectionEnd = selectionEnd - selectionStart;
            }
            int startLineNum = layout.getLineForOffset(selectionStart);
            int endLineNum = layout.getLineForOffset(selectionEnd);
            if (DEBUG) {
                Log.d(TAG, "startLineNum: " + startLineNum);
                Log.d(TAG, "endLineNum: " + endLineNum);
            }

            int editTextLocation[] = new int[2];
            getLocationOnScreen(editTextLocation);
            // A positive difference means the selection covers more than one line.
            if (endLineNum - startLineNum > 0) {
                if (DEBUG) {
                    Log.d(TAG, "getSelectionLocationInScreen selected line count > 1 ");
                }
                selectionLocationRectF.left = editTextLocation[0];
                selectionLocationRectF.right = editTextLocation[0] + getMeasuredWidth();
                selectionLocationRectF.top = editTextLocation[1];
                selectionLocationRectF.bottom = editTextLocation[1] + getMeasuredHeight();

                if (DEBUG) {
                    Log.d(TAG, "left = " + selectionLocationRectF.left + ", top = " + selectionLocationRectF.top + ",right = "
                            + selectionLocationRectF.right + ", bottom = " + selectionLocationRectF.bottom);
                }
            } else {
                selectionLocationRectF.top = editTextLocation[1] + layout.getLineTop(startLineNum);
                selectionLocationRectF.bottom = editTextLocation[1] + layout.getLineBottom(endLineNum);
                selectionLocationRectF.left = editTextLocation[0] + (int)layout.getPrimaryHorizontal(selectionStart);
                selectionLocationRectF.right = editTextLocation[0] + (int)layout.getPrimaryHorizontal(selectionEnd);
                if (DEBUG) {
                    Log.d(TAG, "left = " + selectionLocationRectF.left + ", top = " + selectionLocationRectF.top + ",right = "
                            + selectionLocationRectF.right + ", bottom = " + selectionLocationRectF.bottom);
                }

                // Layout coordinates start inside the padding, so the single-line box is shifted
                // by the left and top padding. The multi-line branch uses the view's own bounds,
                // which already include it.
                int xOffset = getCompoundPaddingLeft();
                int yOffset = getExtendedPaddingTop();
                selectionLocationRectF.offset(xOffset, yOffset);
            }
        }
    }    

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mStatus.onEnlarge) {
            MotionEvent event = mLastEvent;
            if (event != null) {
                int x = (int) event.getX();
                int y = (int) event.getY();
            }
        }
    }

    /**
     * Measures the offset one past the given one, in view-local layout coordinates with no screen
     * shift. After the increment, 0 and the text length are both out of range; the box is two
     * pixels wide.
     */
    private void getPositionLocationInView(int position, Rect selectionLocation) {
        if (DEBUG) {
            Log.d(TAG, "getPositionLocationOnScreen = position " + position);
        }
        position++;
        Layout layout = getLayout();
        if ((layout == null) || (position <= 0) || (position >= getText().length())) {
            return;
        }
        int postionLineNum = layout.getLineForOffset(position);
        selectionLocation.top = layout.getLineTop(postionLineNum );
        selectionLocation.bottom = layout.getLineBottom(postionLineNum);
        selectionLocation.left = (int) layout.getPrimaryHorizontal(position);
        selectionLocation.right = selectionLocation.left + 2;

        if (DEBUG) {
            Log.d(TAG, "before fix location left = " + selectionLocation.left + ", top = " + selectionLocation.top + ",right = "
                    + selectionLocation.right + ", bottom = " + selectionLocation.bottom);
        }
    }

    /**
     * A focus change in either direction closes the menu and leaves selection mode before TextView
     * handles it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (DEBUG) {
            Log.d(TAG, "onWindowFocusChanged");
        }
        if (mMenuPopwindow != null) {
            dismissMenu();
        }

        if (mStatus.hasSelection) {
            onTextContextMenuItem(android.R.id.stopSelectingText);
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }    
    
    /**
     * Single listener told about menu show and dismiss, only while menus are enabled.
     */
    private OnShowOrDismissMenuListener mOnShowOrDismissMenuListener;
    private void showMenu(int centerX, int top) {
        if(mShowMenuable) {
            mMenuPopwindow.showPopupWindow(this, centerX, top);
            if(mOnShowOrDismissMenuListener != null){
                mOnShowOrDismissMenuListener.onMenuShow(this);
            }
        }
    }
    
    /**
     * While menus are enabled, the listener is notified on every call, whether or not the popup
     * was open.
     */
    private void dismissMenu(){
        if(mShowMenuable) {
            mMenuPopwindow.cancelShow();
            if(mOnShowOrDismissMenuListener != null){
                mOnShowOrDismissMenuListener.onMenuDismiss();
            }
        }
    }
    
    public boolean isShowEnlargeEnable() {
        return mShowEnlargeable;
    }
    /**
     * Disabling cancels the popup directly instead of through dismissMenu, which would skip the
     * work now that the flag is false, so the listener is not notified.
     */
    public void setShowMenuable(boolean enable) {
        this.mShowMenuable = enable;
        if(!mShowMenuable){
            if(mMenuPopwindow != null){
                mMenuPopwindow.cancelShow();
            }
        }
    }
    public boolean isShowMenuEnable() {
        return mShowMenuable;
    }
    @Override
    public boolean updateIphoneMenu(MotionEvent event) {
        // Returns whatever the popup reports for the event.
        return mMenuPopwindow.updateIphoneMenuPopupWindow(event);
    }
    @Override
    public boolean updateIphoneMenu(int keyCode, KeyEvent event) {
        return mMenuPopwindow.updateIphoneMenuPopupWindow(keyCode, event);
    }
    
    private class EditTextSimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        
        /**
         * Enlarge mode starts only when the view has focus and no handle drag is running; later
         * moves then go to doEnlargeMove.
         */
        public void onLongPress(MotionEvent e) {
            if (!mStatus.onSelect) {
                if (isFocused()) {
                    mStatus.onEnlarge = true;
                    invalidate();
                }
            }
        }

        /**
         * With no selection and the popup hidden, taps alternate because the flag starts true: tap
         * one shows the menu, tap two does not, tap three does. Returning false leaves the tap
         * unconsumed.
         */
        public boolean onSingleTapUp(MotionEvent e) {
            if(!mStatus.hasSelection && !mMenuPopwindow.isShowing()){
                if (mStatus.isSingleTapShouldShowMenu && setupIphoneMenu()) {
                    showMenu((int)e.getRawX(), (int)e.getRawY());
                }

                mStatus.isSingleTapShouldShowMenu = !mStatus.isSingleTapShouldShowMenu;
            }else{
                if (DEBUG) {
                    Log.d(TAG, "onSingleTapUp" );
                }
            }
            return false;
        }

        public boolean onDoubleTap(MotionEvent e) {

            // The menu appears only for a bare cursor at the very end of the text, for example
            // 5..5 in five characters.
            int len = getText().length();
            int selectStart = getSelectionStart();
            int selectEnd = getSelectionEnd();

            if(selectStart == selectEnd && selectEnd == len) {
                if (setupIphoneMenu()) {
                    if (DEBUG) {
                        Log.d(TAG, "onDoubleTap, show menu");
                    }
                    Rect cursorLocationRectF = new Rect();
                    getCursorLocationOnScreen(cursorLocationRectF);
                    showMenu(cursorLocationRectF.centerX(), cursorLocationRectF.top);
                }
            }
            return false;
        }
    }

    /**
     * Flags shared by the touch, selection and gesture paths. hasSelection follows
     * onSelectionChanged. onSelect marks a handle drag and onEnlarge a long-press cursor slide.
     */
    private class EditTextStatus {

        /**
         * Distinct negative codes returned by judgeMotionEventPosition.
         */
        private static final int TOUCH_POINT_CLOSE_TO_SECLECTION_START  = -1;
        private static final int TOUCH_POINT_CLOSE_TO_SECLECTION_END    = -2;
        private static final int TOUCH_POINT_NOT_TO_SECLECTION         = -3;

        boolean   hasSelection   = false;
        int selectMode = EditTextStatus.TOUCH_POINT_NOT_TO_SECLECTION;
        boolean      onSelect         = false;
        boolean      onEnlarge        = false;

        /**
         * Starts true so the first qualifying single tap shows the menu.
         */
        boolean isSingleTapShouldShowMenu =true;

        EditTextStatus() {
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
    }

    @Override
    public void setOnShowOrDismissMenuListener(OnShowOrDismissMenuListener listener) {
       mOnShowOrDismissMenuListener = listener;
        
    }

}
