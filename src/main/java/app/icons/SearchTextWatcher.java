package app.icons;

import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import app.util2.DeferredScrollRunnable;
import app.ui.main.ApiKeyProvider;
import intents.WidgetIntents;

import com.renroza.nothing.widgetspro.activities.ActionRunnable;
import com.renroza.nothing.widgetspro.activities.AppSelectActivity;
import com.renroza.nothing.widgetspro.activities.CalcSelectActivity;
import com.renroza.nothing.widgetspro.activities.CalendarSelectActivity;
import com.renroza.nothing.widgetspro.activities.WeatherConfigCallback;
import com.renroza.nothing.widgetspro.activities.GallerySelectActivity;
import com.renroza.nothing.widgetspro.activities.WeatherErrorListener;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircleDuplicate;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircleR;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircleRounded;
import com.renroza.nothing.widgetspro.activities.TikTokSelectActivity;
import com.renroza.nothing.widgetspro.activities.WeatherAppSelectActivity;
import com.renroza.nothing.widgetspro.activities.WeatherConfigActivity;
import com.renroza.nothing.widgetspro.activities.WeatherConfigActivityR;
import com.renroza.nothing.widgetspro.activities.WeatherSettingsActivity;
import com.renroza.nothing.widgetspro.activities.WeatherConfigCallback2;
import com.renroza.nothing.widgetspro.helper.WidgetCategory;
import com.renroza.nothing.widgetspro.helper.WidgetItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One watcher class serves many screens: type picks the branch and target is cast to the screen
 * type that branch expects, so a type paired with the wrong target fails with a ClassCastException
 * on the first edit.
 */
public final class SearchTextWatcher implements TextWatcher{public final int type;public final Object target;
public SearchTextWatcher(int type,Object target){this.type=type;this.target=target;}
private final void ignoreChangeA(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeB(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeC(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeD(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeI(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeJ(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeK(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeL(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeM(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeN(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeO(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeQ(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeP(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeR(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeS(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeT(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeU(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeV(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeW(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeX(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeY(int start,int before,int count,CharSequence charSequence){}
private final void ignoreChangeZ(int start,int before,int count,CharSequence charSequence){}
private final void ignoreEditA(Editable editable){}
private final void ignoreEditB(Editable editable){}
private final void ignoreEditC(Editable editable){}
private final void ignoreEditD(Editable editable){}
private final void ignoreEditE(Editable editable){}
private final void ignoreEditF(Editable editable){}
private final void ignoreEditG(Editable editable){}
private final void ignoreEditH(Editable editable){}
/**
 * Types 11 to 13 act here on the settled text; types 0 to 4, 9 and 10 act in onTextChanged instead
 * and return at once here.
 */
@Override public final void afterTextChanged(Editable editable){
    Object target=this.target;
    switch(this.type){
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            return;
        case 5:
            // The request code is read but never used; only the preview refresh below has an
            // effect.
            int requestCode=PhotoActivityCircle.REQUEST_CODE;
            PhotoActivityCircle photoActivityCircle=(PhotoActivityCircle)target;
            photoActivityCircle.updatePreview();
            return;
        case 6:
            int requestCode2=PhotoActivityCircleDuplicate.REQUEST_CODE;
            PhotoActivityCircleDuplicate photoActivityCircleDuplicate=(PhotoActivityCircleDuplicate)target;
            // Types 6 and 8 only null-check the target through getClass and change nothing.
            photoActivityCircleDuplicate.getClass();
            return;
        case 7:
            int requestCode3=PhotoActivityCircleR.REQUEST_CODE;
            PhotoActivityCircleR photoActivityCircleR=(PhotoActivityCircleR)target;
            photoActivityCircleR.updatePreview();
            return;
        case 8:
            int requestCode4=PhotoActivityCircleRounded.REQUEST_CODE;
            PhotoActivityCircleRounded photoActivityCircleRounded=(PhotoActivityCircleRounded)target;
            photoActivityCircleRounded.getClass();
            return;
        case 9:
        case 10:
            return;
        case 11:
            // Whitespace is trimmed before the length check, so "  ab " counts as two characters
            // and hides the result card instead of searching.
            String query=editable.toString().trim();
            int queryLength=query.length();
            WeatherConfigActivity weatherConfigActivity=(WeatherConfigActivity)target;
            // Searching starts at three characters; at two or fewer the result card is hidden and
            // no request is queued.
            if(queryLength>2){
                weatherConfigActivity.loadingIndicator.setVisibility(View.VISIBLE);
                weatherConfigActivity.locationCard.setVisibility(View.VISIBLE);
                String apiKey=ApiKeyProvider.getApiKey();
                // The query is passed through Uri.encode so spaces, ampersands and other reserved
                // characters in a place name cannot break the query string.
                String url=WidgetIntents.concat("https://api.weatherapi.com/v1/search.json?key=",apiKey,"&q=",Uri.encode(query));
                // Every edit above the threshold queues a fresh request; earlier ones are not
                // cancelled, so responses may arrive out of order.
                StringRequest stringRequest=new StringRequest(Request.Method.GET,url,new WeatherConfigCallback2(weatherConfigActivity,5),new WeatherConfigCallback2(weatherConfigActivity,0));
                weatherConfigActivity.repository.add(stringRequest);
                return;
            }
            weatherConfigActivity.locationCard.setVisibility(View.GONE);
            return;
        case 12:
            // Same flow as type 11 for the other weather config screen: trim, require more than
            // two characters, then search.
            String query2=editable.toString().trim();
            int queryLength2=query2.length();
            WeatherConfigActivityR weatherConfigActivityR=(WeatherConfigActivityR)target;
            if(queryLength2>2){
                weatherConfigActivityR.progressBar.setVisibility(View.VISIBLE);
                weatherConfigActivityR.resultCard.setVisibility(View.VISIBLE);
                String apiKey2=ApiKeyProvider.getApiKey();
                String url2=WidgetIntents.concat("https://api.weatherapi.com/v1/search.json?key=",apiKey2,"&q=",Uri.encode(query2));
                StringRequest stringRequest2=new StringRequest(Request.Method.GET,url2,new WeatherConfigCallback(weatherConfigActivityR,4),new WeatherConfigCallback(weatherConfigActivityR,5));
                weatherConfigActivityR.widgetSettings.add(stringRequest2);
                return;
            }
            weatherConfigActivityR.resultCard.setVisibility(View.GONE);
            return;
        case 13:
            // Same flow as type 11 for the weather settings screen.
            String query3=editable.toString().trim();
            int queryLength3=query3.length();
            WeatherSettingsActivity weatherSettingsActivity=(WeatherSettingsActivity)target;
            if(queryLength3>2){
                weatherSettingsActivity.progressBar.setVisibility(View.VISIBLE);
                weatherSettingsActivity.listCard.setVisibility(View.VISIBLE);
                String apiKey3=ApiKeyProvider.getApiKey();
                String url3=WidgetIntents.concat("https://api.weatherapi.com/v1/search.json?key=",apiKey3,"&q=",Uri.encode(query3));
                StringRequest stringRequest3=new StringRequest(Request.Method.GET,url3,new WeatherErrorListener(weatherSettingsActivity,1),new WeatherErrorListener(weatherSettingsActivity,2));
                weatherSettingsActivity.weatherService.add(stringRequest3);
                return;
            }
            weatherSettingsActivity.listCard.setVisibility(View.GONE);
            return;
        default:
            return;
    }
}
/**
 * Nothing happens before a change for any type.
 */
@Override public final void beforeTextChanged(CharSequence charSequence,int start,int count,int after){
    int currentType=this.type;
}
@Override public final void onTextChanged(CharSequence charSequence,int start,int before,int count){
    WidgetCategory widgetCategory;
    Object target=this.target;
    switch(this.type){
        case 0:
            // Lowercasing both the query and the names makes matching case-insensitive; trimming
            // makes a whitespace-only query act like an empty one.
            String lowerQuery=charSequence.toString().toLowerCase().trim();
            WidgetPickerFragment widgetPickerFragment=(WidgetPickerFragment)target;
            // The visible list is rebuilt from scratch on every keystroke, so it never mixes
            // results from two queries.
            widgetPickerFragment.allCategories.clear();
            // An empty query restores every category in its original order.
            if(lowerQuery.isEmpty()){
                ArrayList categories=widgetPickerFragment.categories;
                int size=categories.size();
                for(int index=0;index<size;index++){
                    WidgetCategory widgetCategory2=(WidgetCategory)categories.get(index);
                    widgetPickerFragment.allCategories.add(widgetCategory2);
                }
            }else{
                // The set keeps a category from appearing twice when both its name and one of its
                // widgets match; it also drops the original order.
                HashSet matchedCategories=new HashSet();
                ArrayList categories2=widgetPickerFragment.categories;
                int size2=categories2.size();
                for(int index2=0;index2<size2;index2++){
                    WidgetCategory widgetCategory3=(WidgetCategory)categories2.get(index2);
                    if(widgetCategory3.getName().toLowerCase().contains(lowerQuery)){
                        matchedCategories.add(widgetCategory3);
                    }
                }
                // also match categories that contain a widget with a matching name
                for(Map.Entry entry:widgetPickerFragment.itemsByCategory.entrySet()){
                    String categoryName=(String)entry.getKey();
                    List list=(List)entry.getValue();
                    ArrayList categories3=widgetPickerFragment.categories;
                    int size3=categories3.size();
                    int index3=0;
                    while(true){
                        if(index3>=size3){
                            widgetCategory=null;
                            break;
                        }
                        WidgetCategory widgetCategory4=(WidgetCategory)categories3.get(index3);
                        if(widgetCategory4.getName().equals(categoryName)){
                            widgetCategory=widgetCategory4;
                            break;
                        }
                        index3++;
                    }
                    if(widgetCategory!=null){
                        Iterator it=list.iterator();
                        while(true){
                            if(!it.hasNext()){
                                break;
                            }else if(((WidgetItem)it.next()).getName().toLowerCase().contains(lowerQuery)){
                                matchedCategories.add(widgetCategory);
                                break;
                            }
                        }
                    }
                }
                widgetPickerFragment.allCategories.addAll(matchedCategories);
            }
            widgetPickerFragment.adapter.updateData(widgetPickerFragment.allCategories);
            // The clear button shows only while the trimmed query is non-empty.
            widgetPickerFragment.clearButton.setVisibility(!lowerQuery.isEmpty()?View.VISIBLE:View.GONE);
            return;
        // Types 1 to 4, 9 and 10 debounce: each keystroke cancels the pending filter task and
        // posts a new one 150 ms later, so only the last of a quick burst runs.
        case 1:
            AppSelectActivity appSelectActivity=(AppSelectActivity)target;
            View selectAllButton=appSelectActivity.selectAllButton;
            if(selectAllButton!=null){
                // The button's visibility follows the raw, untrimmed length, so a lone space still
                // shows it.
                selectAllButton.setVisibility(charSequence.length()>0?View.VISIBLE:View.GONE);
            }
            DeferredScrollRunnable photoUiUpdate=appSelectActivity.pendingTask;
            if(photoUiUpdate!=null){
                appSelectActivity.postHandler.removeCallbacks(photoUiUpdate);
            }
            DeferredScrollRunnable photoUiUpdate2=new DeferredScrollRunnable(16,this,charSequence);
            appSelectActivity.pendingTask=photoUiUpdate2;
            appSelectActivity.postHandler.postDelayed(photoUiUpdate2,150L);
            return;
        case 2:
            CalcSelectActivity calcSelectActivity=(CalcSelectActivity)target;
            View selectAllButton2=calcSelectActivity.selectAllButton;
            if(selectAllButton2!=null){
                selectAllButton2.setVisibility(charSequence.length()>0?View.VISIBLE:View.GONE);
            }
            DeferredScrollRunnable photoUiUpdate3=calcSelectActivity.pendingTask;
            if(photoUiUpdate3!=null){
                calcSelectActivity.callbackHandler.removeCallbacks(photoUiUpdate3);
            }
            DeferredScrollRunnable photoUiUpdate4=new DeferredScrollRunnable(19,this,charSequence);
            calcSelectActivity.pendingTask=photoUiUpdate4;
            calcSelectActivity.callbackHandler.postDelayed(photoUiUpdate4,150L);
            return;
        case 3:
            CalendarSelectActivity calendarSelectActivity=(CalendarSelectActivity)target;
            View selectAllButton3=calendarSelectActivity.selectAllButton;
            if(selectAllButton3!=null){
                selectAllButton3.setVisibility(charSequence.length()>0?View.VISIBLE:View.GONE);
            }
            DeferredScrollRunnable photoUiUpdate5=calendarSelectActivity.pendingTask;
            if(photoUiUpdate5!=null){
                calendarSelectActivity.callbackHandler.removeCallbacks(photoUiUpdate5);
            }
            DeferredScrollRunnable photoUiUpdate6=new DeferredScrollRunnable(22,this,charSequence);
            calendarSelectActivity.pendingTask=photoUiUpdate6;
            calendarSelectActivity.callbackHandler.postDelayed(photoUiUpdate6,150L);
            return;
        case 4:
            GallerySelectActivity gallerySelectActivity=(GallerySelectActivity)target;
            View cancelButton=gallerySelectActivity.cancelButton;
            if(cancelButton!=null){
                cancelButton.setVisibility(charSequence.length()>0?View.VISIBLE:View.GONE);
            }
            ActionRunnable actionRunnable=gallerySelectActivity.pendingTask;
            if(actionRunnable!=null){
                gallerySelectActivity.delayHandler.removeCallbacks(actionRunnable);
            }
            ActionRunnable actionRunnable2=new ActionRunnable(4,this,charSequence);
            gallerySelectActivity.pendingTask=actionRunnable2;
            gallerySelectActivity.delayHandler.postDelayed(actionRunnable2,150L);
            return;
        case 5:
        case 6:
        case 7:
        case 8:
            return;
        case 9:
            TikTokSelectActivity tikTokSelectActivity=(TikTokSelectActivity)target;
            View refreshButton=tikTokSelectActivity.refreshButton;
            if(refreshButton!=null){
                refreshButton.setVisibility(charSequence.length()>0?View.VISIBLE:View.GONE);
            }
            ActionRunnable actionRunnable3=tikTokSelectActivity.pendingTask;
            if(actionRunnable3!=null){
                tikTokSelectActivity.uiHandler.removeCallbacks(actionRunnable3);
            }
            ActionRunnable actionRunnable4=new ActionRunnable(25,this,charSequence);
            tikTokSelectActivity.pendingTask=actionRunnable4;
            tikTokSelectActivity.uiHandler.postDelayed(actionRunnable4,150L);
            return;
        case 10:
            WeatherAppSelectActivity weatherAppSelectActivity=(WeatherAppSelectActivity)target;
            View retryButton=weatherAppSelectActivity.retryButton;
            if(retryButton!=null){
                retryButton.setVisibility(charSequence.length()>0?View.VISIBLE:View.GONE);
            }
            ActionRunnable actionRunnable5=weatherAppSelectActivity.pendingLoad;
            if(actionRunnable5!=null){
                weatherAppSelectActivity.delayHandler.removeCallbacks(actionRunnable5);
            }
            ActionRunnable actionRunnable6=new ActionRunnable(28,this,charSequence);
            weatherAppSelectActivity.pendingLoad=actionRunnable6;
            weatherAppSelectActivity.delayHandler.postDelayed(actionRunnable6,150L);
            return;
        default:
            // Types above 13 were appcompat SearchView's own query watcher, which R8 had merged in
            // here; nothing in the app builds one and the real SearchView keeps it.
            return;
    }
}
}
