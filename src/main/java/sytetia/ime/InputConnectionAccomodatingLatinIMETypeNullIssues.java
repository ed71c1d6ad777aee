package sytetia.ime;

import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * Input connection that keeps a one-character placeholder in the editable, so a backspace on an
 * empty field still arrives.
 */
public class InputConnectionAccomodatingLatinIMETypeNullIssues extends BaseInputConnection
{
   Editable myEditable = null;
   public InputConnectionAccomodatingLatinIMETypeNullIssues(View targetView, boolean fullEditor)
   {
      super(targetView, fullEditor);   
   }
   
   public Editable getEditable() 
   {
	   // Below API 14 the default editable is used unchanged.
	   if( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		   return super.getEditable();
		   
	   // The editable is created once and reused. The cursor sits after the placeholder, so
	   // backspace removes it.
	   if (myEditable == null) {
		   myEditable = new EditableAccomodatingLatinIMETypeNullIssues(EditableAccomodatingLatinIMETypeNullIssues.ONE_UNPROCESSED_CHARACTER);
		   Selection.setSelection(myEditable, 1);
	   } else {
		   // Refill the placeholder character if the editable was emptied
		   int myEditableLength = myEditable.length();
		   if (myEditableLength == 0) {
			   myEditable.append(EditableAccomodatingLatinIMETypeNullIssues.ONE_UNPROCESSED_CHARACTER);
			   Selection.setSelection(myEditable, 1);
		   }
	   }

	   return myEditable;
	   }
   
   public boolean deleteSurroundingText(int beforeLength, int afterLength)
   {
	   if( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		   return super.deleteSurroundingText(beforeLength,afterLength);
	   // A single backspace becomes DEL key-down and key-up events, and other lengths use the
	   // default deletion. sendKeyEvent reports false even when it dispatches, so both events are
	   // sent and the deletion is reported done.
	   if (beforeLength == 1 && afterLength == 0) {
		   super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
				   KeyEvent.KEYCODE_DEL));
		   super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
				   KeyEvent.KEYCODE_DEL));
		   return true;
	   }
	   else
	   {
		   return super.deleteSurroundingText(beforeLength, afterLength);
	   }
	 }   
}
