package t3.utils.text;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Lets only digits into a text field: typed or pasted text with any other character is refused.
 * Deleting is always allowed.
 */
public class DigitsVerifyListener implements VerifyListener {

	@Override
	public void verifyText(VerifyEvent e) {
		e.doit = e.text.chars().allMatch(Character::isDigit);
	}
}
