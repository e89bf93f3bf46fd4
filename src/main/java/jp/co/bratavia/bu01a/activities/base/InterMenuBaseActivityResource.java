/*
 * Resource type for InterMenuBaseActivity; it adds nothing to SetupBaseActivityResource.
 */
package jp.co.bratavia.bu01a.activities.base;

public class InterMenuBaseActivityResource extends SetupBaseActivityResource {
	
}
