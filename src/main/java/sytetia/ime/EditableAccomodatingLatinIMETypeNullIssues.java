/*
 * A SpannableStringBuilder that, on any non-empty replacement or deletion, clears its whole text.
 * It keeps only the inserted text, or the single placeholder character when text was deleted.
 */
package sytetia.ime;

import android.text.SpannableStringBuilder;

public class EditableAccomodatingLatinIMETypeNullIssues extends SpannableStringBuilder
{
	public static CharSequence ONE_UNPROCESSED_CHARACTER = "/";

	EditableAccomodatingLatinIMETypeNullIssues(CharSequence source)
	{
		super(source);
	}

	public SpannableStringBuilder replace(int spannableStringStart, int spannableStringEnd, 
			CharSequence replacementSequence, int replacementStart, int replacementEnd)
	{
		SpannableStringBuilder kResultBuilder;
		// With content "/", replacing 0..1 with "a" leaves "a", and deleting 0..1 leaves "/". Only
		// an empty range with no replacement text falls through to a normal replace.
		if(replacementEnd > replacementStart)
		{
			super.replace(0, length(), "", 0, 0);
			kResultBuilder = super.replace(0, 0, replacementSequence, replacementStart, replacementEnd);
		}
		else if(spannableStringEnd > spannableStringStart)
		{
			super.replace(0, length(), "", 0, 0);
			kResultBuilder = super.replace(0, 0, ONE_UNPROCESSED_CHARACTER, 0, 1);
		}
		else
		{
			kResultBuilder = super.replace(spannableStringStart, spannableStringEnd, replacementSequence, replacementStart, replacementEnd);
		}
		
		return kResultBuilder;
	}
}
