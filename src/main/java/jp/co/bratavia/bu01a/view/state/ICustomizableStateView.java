/*
 * Contract for the status display. Each text or image setter has a default overload that takes a
 * resource id, resolves it through getResources and forwards to the object-based setter, so
 * implementers write only the object forms. getResources matches the method View already has, so a
 * View implementing this needs no extra code for it.
 */
package jp.co.bratavia.bu01a.view.state;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

/// タイトル・状態・単位・メッセージを表現する状態表示のインターフェース
public interface ICustomizableStateView
{
	public void setColor( int color );
	default public void setColorRes( int colorId )
	{
		// An unknown id throws Resources.NotFoundException before setColor is reached; the same
		// holds for every id overload below.
		int color = getResources().getColor(colorId);
		setColor(color);
	}
	
    public void setTitle( String titleText );
    default public void setTitle( int titleTextId )
    {
    	String titleText = getResources().getString(titleTextId);
    	setTitle(titleText);
    }
	
    public void setState( String stateText );
    default public void setState( int stateTextId )
    {
    	String stateText = getResources().getString(stateTextId);
    	setState(stateText);
    }
    
    /// 状態部：単位・テキスト表示
    public void setUnitText( String unitText );
    default public void setUnitText( int unitTextId )
    {
    	String unitText = getResources().getString(unitTextId);
    	setUnitText(unitText);
    }
    /// 状態部：単位・画像表示
    public void setUnitImage( Drawable unitImage );
    default public void setUnitImage( int unitImageId )
    {
    	Drawable unitImage = getResources().getDrawable(unitImageId);
    	setUnitImage(unitImage);
    }
    
    /// 状態部：状態・テキスト表示
    public void setMessage( String message );
    default public void setMessage( int messageId )
    {
    	String message = getResources().getString(messageId);
    	setMessage(message);
    }
    /// 状態部：状態・画像表示
    public void setIcon( Drawable icon );
    default public void setIcon( int iconId )
    {
    	Drawable icon = getResources().getDrawable(iconId);
    	setIcon(icon);
    }

    View getView();
    Resources getResources();
}
