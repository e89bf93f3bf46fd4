/*
 * Carries the first entry of a change between the two ThatNameActivity prompts.
 */
package jp.co.bratavia.bu01a.activities.base;

public class ThatNameActivityResource extends BaseActivityResource {
	public String _thatName;
}
