/*
 * Toggles a session in the per-event favourites list when its star is tapped. The list is read
 * from internal storage under "preferiti" plus the event code, changed, and written back under the
 * same key. The star view's tag holds its state, "0" for not a favourite and "1" for a favourite,
 * and it is updated together with the star image.
 */
package com.torrovia.main.sento;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import info.parser.programmi.SessioneSala;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClickPreferito2 extends FragmentActivity implements  View.OnClickListener{
Context vista;

String type = null;
View mainV = null;

String chiave= null;
String objectId= null;
String status= null;
String reason= null;
boolean onLine;
String tag;
private ProgressDialog dialog;
Object oggettoChiamata;
SchedaSessione.ViewHolder holder;
Context context;
public ClickPreferito2( String tag, SchedaSessione.ViewHolder holder,Object oggettoChiamata,Context context,boolean onLine) {
        this.tag = tag;
        this.holder = holder;
        this.oggettoChiamata = oggettoChiamata;
       this.context = context;
       this.onLine = onLine;

}
@Override
public void onClick(View v) {
	List<Object> salvati = new ArrayList<>();
	
		try {
			GlobalClass tempApp = (GlobalClass) context;
        	String codiceEvento = tempApp.getCodNumEvento();
			// A read failure is only printed, so the click goes on with the empty list created
			// above.
			salvati = (List<Object>) InternalStorage.readObject(context,"preferiti"+codiceEvento);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		 // Adding appends the object, switches to the filled star and writes the list. The tag
		 // becomes "1" only after the write returns without an exception.
		 if (holder.preferito.getTag().toString().equals("0")){
			 
			 salvati.add(oggettoChiamata);
	            
				 holder.preferito.setImageResource(R.drawable.star);
				 try {
					 GlobalClass tempApp = (GlobalClass) context;
			        	String codiceEvento = tempApp.getCodNumEvento();
					 InternalStorage.writeObject(context,"preferiti"+codiceEvento,salvati );
					 holder.preferito.setTag("1");
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}else{
				if(salvati != null) {
				
					// Entries are matched by getCodsessgogo. Entries of other types are skipped,
					// since the same stored list also holds RelazioneProgramma objects. Only the
					// first match is removed, and if nothing matches the star and tag stay
					// unchanged.
					for(int i=0;i<salvati.size();i++){
						Object temp = salvati.get(i);
						if(temp instanceof SessioneSala ){
							SessioneSala mine = (SessioneSala) salvati.get(i);
							SessioneSala g = (SessioneSala) oggettoChiamata;
							if(mine.getCodsessgogo().equals(g.getCodsessgogo())){
								holder.preferito.setImageResource(R.drawable.starg);
								holder.preferito.setTag("0");
								
								salvati.remove(i);
								try {
									 GlobalClass tempApp = (GlobalClass) context;
							        	String codiceEvento = tempApp.getCodNumEvento();
									 InternalStorage.writeObject(context,"preferiti"+codiceEvento,salvati );

								} catch (IOException e1) {
									e1.printStackTrace();
								}
								break;
								
							}
						}
					}
				
				}
			}
		}

	


}
