/*
 * Shows msg as a short toast in the given context.
 */
package kr.co.mitetia.photoapp.common.helper;

import android.content.Context;
import android.widget.Toast;

public class EtcHelper {

    public static void toast(String msg, Context context){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
