/*
 * Shadows the ContentResolver so that queries reach the provider in the query-arguments form.
 */
package jp.co.bratavia.bu01a;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Queries reach a provider as Android's ContentResolver sends them: in the query-arguments form,
 * which documents providers (the storage stand-in) require.
 */
@Implements(ContentResolver.class)
public class HostResolver extends ShadowContentResolver
{
	@Implementation
	@Override
	protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// The five-argument form goes through the six-argument form with no cancellation signal.
		return query(uri, projection, selection, selectionArgs, sortOrder, null);
	}

	@Implementation
	@Override
	protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
			CancellationSignal cancellationSignal)
	{
		// Packs the selection, its arguments and the sort order into one Bundle before calling the
		// provider's own query.
		return getProvider(uri).query(uri, projection,
				ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), cancellationSignal);
	}
}
