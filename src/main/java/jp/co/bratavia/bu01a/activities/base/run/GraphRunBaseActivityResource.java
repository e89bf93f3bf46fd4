/*
 * Resource type for graph run screens that adds nothing to its base.
 */
package jp.co.bratavia.bu01a.activities.base.run;

public class GraphRunBaseActivityResource
	extends RunBaseActivityResource{
}
