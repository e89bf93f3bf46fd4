/*
 * An AppCompat edit text that carries an int tag and passes text changes to its own TextWatcher
 * type, whose callbacks also receive this view. It implements the platform TextWatcher itself and
 * hands each of its three callbacks to the registered watchers in the order they were added. That
 * relay runs only while this object is registered through the platform's
 * addTextChangedListener(android.text.TextWatcher).
 */
package jp.co.bratavia.lib.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

//**************************************************************************************************
// 拡張 EditText
//**************************************************************************************************
public class EditText extends AppCompatEditText implements android.text.TextWatcher {

	/**
	 * Integer tag set by the caller, 0 until set.
	 */
	private int _intTag;


	private List<TextWatcher> _textWatcherList;


	public EditText( Context context ) {
		super( context );
	}


	public EditText( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}


	public EditText( Context context, AttributeSet attrs, int defStyleAttr ) {
		super( context, attrs, defStyleAttr );
	}


	//----------------------------------------------------------------------------------------------


	// int 型のカスタムタグ
	public int getIntTag() {
		return _intTag;
	}


	public void setIntTag( int intType ) {
		_intTag = intType;
	}


	/**
	 * An overload, not an override: the parameter is the nested TextWatcher, so platform watchers
	 * still go to the inherited method. Null is ignored and duplicates are kept, so a watcher
	 * added twice is called twice.
	 */
	public void addTextChangedListener( TextWatcher watcher )
	{
		if( watcher == null ) return;

		if( _textWatcherList == null ) _textWatcherList = new ArrayList<>();

		_textWatcherList.add( watcher );
	}


	public void removeTextChangedListener( TextWatcher watcher )
	{
		if( watcher != null && _textWatcherList != null && _textWatcherList.size() != 0 ) {
			// List.remove drops only the first occurrence of a watcher that was added more than
			// once.
			_textWatcherList.remove( watcher );
		}
	}


	//----------------------------------------------
	//  android.text.TextWatcher の実装
	//----------------------------------------------

	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after )
	{
		if( _textWatcherList != null ) {
			// Watchers must not add or remove watchers from inside a callback, because the list is
			// being walked with its own iterator.
			for( TextWatcher listener : _textWatcherList ) {
				listener.beforeTextChanged( this, s, start, count, after );
			}
		}
	}


	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count )
	{
		if( _textWatcherList != null ) {
			for( TextWatcher listener : _textWatcherList ) {
				listener.onTextChanged( this, s, start, before, count );
			}
		}
	}


	@Override
	public void afterTextChanged( Editable s )
	{
		if( _textWatcherList != null ) {
			for( TextWatcher listener : _textWatcherList ) {
				listener.afterTextChanged( this, s );
			}
		}
	}

	//----------------------------------------------------------------------------------------------


	public interface TextWatcher
	{

		void beforeTextChanged( EditText v, CharSequence s, int start, int count, int after );


		void onTextChanged( EditText v, CharSequence s, int start, int before, int count );


		void afterTextChanged( EditText v, Editable s );

	}

	//----------------------------------------------------------------------------------------------

}
//**************************************************************************************************
