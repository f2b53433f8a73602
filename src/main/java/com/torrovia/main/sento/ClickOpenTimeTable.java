/*
 * Click listener built with a place, a location row holder, a context, an online flag and an
 * intent. Its onClick body is empty, so a click on the view changes nothing and none of the stored
 * values are read after construction.
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torrovia.parser.mappe.Place;

public class ClickOpenTimeTable extends Activity implements  View.OnClickListener{
Context vista;
String type = null;
View mainV = null;

String chiave= null;
String objectId= null;
String status= null;
String reason= null;
Place luogo;
private ProgressDialog dialog;
Object oggettoChiamata;
Locations.ViewHolder holder;
Context context;
boolean onLine;
Intent intent;
public ClickOpenTimeTable(Place luogo , Locations.ViewHolder holder,Context context,boolean onLine,Intent intent) {
        this.luogo = luogo;
        this.holder = holder;
        this.intent = intent;
        this.oggettoChiamata = oggettoChiamata;
       this.context = context;
       this.onLine = onLine;

}

@Override
public void onClick(View v) {

    }

}
