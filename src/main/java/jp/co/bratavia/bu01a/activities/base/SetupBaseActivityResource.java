/*
 * Adds nothing to ModeBaseActivityResource; SetupBaseActivity creates it as its resource.
 */
package jp.co.bratavia.bu01a.activities.base;

public class SetupBaseActivityResource
	extends ModeBaseActivityResource
{
}
