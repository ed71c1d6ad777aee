/*
 * Fills a spinner with account names, each shown beside an icon chosen from a parallel array of
 * account types. Closed and dropdown rows both come from getCustomView. That method looks up the
 * row layout, its views and its drawables by name in the owner activity's package.
 */
package sytetia.login;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import sytetia.base.util.UIUtils;

public class AccountSpinnerAdapter extends ArrayAdapter<String> {
	private Activity m_kResOwner=null;
	private String[] m_arszAccount=null;
	private byte[] m_arbtType=null;
	
	/**
	 * arbtType is indexed by the same position as arszAccount, so it must be at least as long.
	 */
	public AccountSpinnerAdapter(Context kContext, int textViewResourceId, String[] arszAccount, byte[] arbtType, Activity kResOwner) 
	{
		super(kContext, textViewResourceId, arszAccount);
		m_kResOwner=kResOwner;
		m_arszAccount=arszAccount;
		m_arbtType=arbtType;
	}
	
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) 
    {
        return getCustomView(position, convertView, parent);
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        return getCustomView(position, convertView, parent);
    }

    
    public View getCustomView(int position, View convertView, ViewGroup parent) 
    {
        // A new row is inflated on every call, and convertView is not reused.
        int iLayoutID=m_kResOwner.getResources().getIdentifier("evdevik_account_row", "layout", m_kResOwner.getPackageName());
        
        View kRootView = LayoutInflater.from(m_kResOwner).inflate(iLayoutID, parent, false);
        
        int iTextID= UIUtils.GetResourceID(m_kResOwner, "id", "evdevik_account_name");
        TextView kLabel=(TextView)kRootView.findViewById(iTextID);
        kLabel.setText(m_arszAccount[position]);
        
        
        int iImageViewID= UIUtils.GetResourceID(m_kResOwner, "id", "evdevik_account_icon");
        ImageView kImageView=(ImageView)kRootView.findViewById(iImageViewID);
        int iIconID;
        // Type 0 selects the tourist icon, and any other value, such as 1 or 5, selects the normal
        // one.
        if(m_arbtType[position]==0)	//tourist
        {
        	iIconID=UIUtils.GetResourceID(m_kResOwner, "drawable", "evdevik_acctype_tourist");
        }
        else
        {
        	iIconID=UIUtils.GetResourceID(m_kResOwner, "drawable", "evdevik_acctype_normal");
        }
        kImageView.setImageResource(iIconID);
        
        return kRootView;
    }
}
