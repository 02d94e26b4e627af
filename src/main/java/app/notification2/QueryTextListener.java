package app.notification2;

import app.services.AppListAdapter2;

import collections.CollectionUtils;

import resolve.ResolveItem;

import insets.ClearSearchClickListener;
import insets.InsetsImpl;
import insets.TodoAdapter;
import insets.ViewCompatHelper;

import connection.AppItem;
import connection.CalcInitTask;
import connection.CalendarInitTask;
import connection.ConnectionListener;
import connection.ConnectionState;
import connection.ContactPhotoHolder2;

import app.widget.click.CompletionCallback;

import app.icons.SettingsFragment;
import app.icons.WallpapersFragment;
import app.icons.WidgetPickerFragment;

import request.ApiRequest;

import shared.PagerAccessibility;
import shared.PhotoFragment;
import shared.WorkSpecIdentity;

import app.widgets.ContactLoadTask;

import app.ui.main.UpdateResultListener;

import accessibility.NodeInfo;
import accessibility.NodeProviderBridge;

import api.Api;
import api.ApiClient;

import arraymap.MapValues;

import component.ContextModule;

import coordinator.ChildLayoutParams;

import deps.DependencySet;

import execution.ExecutionRequest;

import filter.ContactFilter;

import holder.ContextHolder;

import inject.Dependency;

import logging.Logger;

import navigation.ItemSelectedListener;

import result.ConnectionResult;

import runtime.Intrinsics;

import service.ServiceClient;
import service.ServiceProxy;

import supply.ValueSupplier;

import tasks.TaskCompletion;

import transport.AssembledService;
import transport.Binding;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivity;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityRoundedWave;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity3;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity5;
import com.renroza.nothing.widgetspro.activities.ContactPhotoAdapter;
import com.google.android.gms.internal.play_billing.e_2;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.common.reflect.E_2;
import com.google.common.reflect.J_2;
import com.google.common.reflect.g_2;

import composition.CompositionFactory;
import composition.CompositionResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import types.TypeMap;

import menu.IconPackItem;
import menu.MenuBuilder;

import widget.RuntimeOptions;
import widget.SearchTextListener;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One class serves many unrelated roles. Each method casts target to the type its role needs, so
 * calling a method on an instance built for another role fails with ClassCastException.
 */
public class QueryTextListener implements ClearSearchClickListener, remote.ButtonClickListener3, ResolveItem,
        IconPackItem, accessibility.ClearSearchClickListener, CalendarInitTask,
        ContactPhotoHolder2, ConnectionListener, SearchTextListener, editor.EditorActionListener,
        ValueSupplier {
    // Selects which of the implemented roles this instance plays.
    public final int kind;
    public Object target;

    public QueryTextListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Copies the bundle's mappings so later changes to the caller's bundle don't reach these
     * params.
     */
    public QueryTextListener(Bundle bundle) {
        this.kind = 4;
        this.target = new Bundle(bundle);
    }

    public QueryTextListener(EditText editText) {
        this.kind = 27;
        this.target = new PhotoFragment(editText);
    }

    /**
     * Only the first argument is kept.
     */
    public QueryTextListener(SearchQueryListenerRounded searchQueryListenerRounded, AppListAdapter2 appListAdapter2) {
        this.kind = 0;
        this.target = searchQueryListenerRounded;
    }

    /**
     * Kind 10 builds a bridge that refers back to this instance, kind 11 leaves target null, kind
     * 23 uses a HashMap and kind 24 uses TypeMap.EMPTY. Every other kind gets a LinkedHashMap,
     * whose insertion order removeByWorkSpecId keeps in its result.
     */
    public QueryTextListener(int kind) {
        this.kind = kind;
        switch (kind) {
            case 10:
                this.target = new NodeProviderBridge(this);
                break;
            case 11:
                break;
            case 23:
                this.target = new HashMap();
                break;
            case 24:
                this.target = TypeMap.EMPTY;
                break;
            default:
                this.target = new LinkedHashMap();
                break;
        }
    }

    /**
     * Only the exact string "1" counts, under either the short or the long key form.
     */
    public static boolean isLocalFlagSet(Bundle bundle) {
        if ("1".equals(bundle.getString("gcm.n.e"))) {
            return true;
        }
        return "1".equals(bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")));
    }

    /**
     * 6 is the length of "gcm.n.", so "gcm.n.title" becomes "title"; a long-form key is returned
     * unchanged.
     */
    public static String stripNotificationPrefix(String key) {
        return key.startsWith("gcm.n.") ? key.substring(6) : key;
    }

    /**
     * Returns null for a missing, empty or non-integer value; a parse failure is also logged.
     */
    public Integer getIntegerParam(String key) {
        String stringParam = getStringParam(key);
        if (!TextUtils.isEmpty(stringParam)) {
            try {
                return Integer.parseInt(stringParam);
            } catch (NumberFormatException e) {
                Log.w("NotificationParams", "Couldn't parse value of " + stripNotificationPrefix(key) + "(" + stringParam + ") into an int");
            }
        }
        return null;
    }

    /**
     * Returns null when the value is missing, empty or malformed JSON; malformed JSON is also
     * logged.
     */
    public JSONArray getJsonArrayParam(String key) {
        String stringParam = getStringParam(key);
        if (!TextUtils.isEmpty(stringParam)) {
            try {
                return new JSONArray(stringParam);
            } catch (JSONException e) {
                Log.w("NotificationParams", "Malformed JSON for key " + stripNotificationPrefix(key) + ": " + stringParam + ", falling back to default");
            }
        }
        return null;
    }

    /**
     * Resolution order is a literal value first, then a string resource named by key + "_loc_key"
     * in packageName, formatted with key + "_loc_args". Returns null when there is no resource
     * key, the resource is missing, or there are fewer arguments than placeholders.
     */
    public String getLocalizedString(Resources resources, String packageName, String key) {
        String stringParam = getStringParam(key);
        if (!TextUtils.isEmpty(stringParam)) {
            return stringParam;
        }
        String resourceKey = getStringParam(key.concat("_loc_key"));
        if (TextUtils.isEmpty(resourceKey)) {
            return null;
        }
        // getIdentifier returns 0 when no such resource exists.
        int identifier = resources.getIdentifier(resourceKey, "string", packageName);
        if (identifier == 0) {
            Log.w("NotificationParams", stripNotificationPrefix(key.concat("_loc_key")) + " resource not found: " + key + " Default value will be used.");
            return null;
        }
        JSONArray jsonArrayParam = getJsonArrayParam(key.concat("_loc_args"));
        String[] formatArgs = jsonArrayParam == null ? null : new String[jsonArrayParam.length()];
        if (formatArgs != null) {
            for (int i = 0; i < formatArgs.length; i++) {
                formatArgs[i] = jsonArrayParam.optString(i);
            }
        }
        // Without an arguments array the resource text is returned unformatted.
        if (formatArgs == null) {
            return resources.getString(identifier);
        }
        try {
            return resources.getString(identifier, (Object[]) formatArgs);
        } catch (MissingFormatArgumentException e) {
            Log.w("NotificationParams", "Missing format argument for " + stripNotificationPrefix(key) + ": " + Arrays.toString(formatArgs) + " Default value will be used.", e);
            return null;
        }
    }

    /**
     * The exact key wins when present, and keys without the "gcm.n." prefix are read as given.
     * Otherwise the long form is read, so "gcm.n.title" falls back to "gcm.notification.title".
     * Returns null when neither exists.
     */
    public String getStringParam(String key) {
        if (((Bundle) this.target).containsKey(key) || !key.startsWith("gcm.n.")) {
            return ((Bundle) this.target).getString(key);
        }
        if (!key.startsWith("gcm.n.")) {
            return ((Bundle) this.target).getString(key);
        }
        return ((Bundle) this.target).getString(key.replace("gcm.n.", "gcm.notification."));
    }

    /**
     * 8 is View.GONE, applied only to a view that has a parent; the callback gets 0 either way.
     */
    public void hideView(View view) {
        if (view.getParent() != null) {
            view.setVisibility(8);
        }
        ((CompletionCallback) this.target).onComplete(0);
    }

    /**
     * Keeps only "from" and keys starting with "google.c.a.". Keys come from the original bundle,
     * so removing from the copy doesn't disturb the iteration.
     */
    public Bundle copyFilteredBundle() {
        Bundle filtered = new Bundle((Bundle) this.target);
        for (String key : ((Bundle) this.target).keySet()) {
            if (!key.startsWith("google.c.a.") && !key.equals("from")) {
                filtered.remove(key);
            }
        }
        return filtered;
    }

    public boolean handleResult(int id, int action, Bundle arguments) {
        return false;
    }

    public ExecutionRequest removeEntry(WorkSpecIdentity workSpecIdentity) {
        return (ExecutionRequest) ((LinkedHashMap) this.target).remove(workSpecIdentity);
    }

    /**
     * Matches are collected first and removed afterwards, because removing from the map while
     * iterating its entry set would throw ConcurrentModificationException. The list keeps
     * insertion order and is empty when nothing matches.
     */
    public List removeByWorkSpecId(String workSpecId) {
        LinkedHashMap linkedHashMap = (LinkedHashMap) this.target;
        LinkedHashMap matches = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            if (Intrinsics.areEqual(((WorkSpecIdentity) entry.getKey()).workSpecId, workSpecId)) {
                matches.put(entry.getKey(), entry.getValue());
            }
        }
        Iterator it = matches.keySet().iterator();
        while (it.hasNext()) {
            linkedHashMap.remove((WorkSpecIdentity) it.next());
        }
        return CollectionUtils.toList(matches.values());
    }

    /**
     * A mapped variable is resolved through resolver. An unmapped one keeps its identity when it
     * has no bounds, or when E_2.a is set and resolving leaves the bounds equal.
     */
    public Type resolveTypeVariable(TypeVariable typeVariable, com.google.common.reflect.f_2 resolver) {
        g_2 key = new g_2(typeVariable);
        Type type = (Type) ((TypeMap) this.target).get(key);
        if (type == null) {
            Type[] bounds = typeVariable.getBounds();
            if (bounds.length == 0) {
                return typeVariable;
            }
            Type[] resolvedBounds = new com.google.common.reflect.j(resolver).c(bounds);
            if (E_2.a && Arrays.equals(bounds, resolvedBounds)) {
                return typeVariable;
            }
            return J_2.e(typeVariable.getGenericDeclaration(), typeVariable.getName(), resolvedBounds);
        }
        return new com.google.common.reflect.j(resolver).b(type);
    }

    /**
     * Creates at most one request per identity; later calls return the stored one.
     */
    public ExecutionRequest getOrCreateEntry(WorkSpecIdentity workSpecIdentity) {
        LinkedHashMap linkedHashMap = (LinkedHashMap) this.target;
        Object entry = linkedHashMap.get(workSpecIdentity);
        if (entry == null) {
            entry = new ExecutionRequest(workSpecIdentity);
            linkedHashMap.put(workSpecIdentity, entry);
        }
        return (ExecutionRequest) entry;
    }

    @Override
    public boolean onClick(View view) {
        ViewPager2 viewPager2 = (ViewPager2) view;
        int currentItem = viewPager2.getCurrentItem() - 1;
        ViewPager2 pager = (ViewPager2) ((PagerAccessibility) this.target).pager;
        if (pager.y) {
            pager.b(currentItem);
        }
        return true;
    }

    @Override
    public void accept(Object clientObject, Object taskObject) throws RemoteException {
        com.google.android.gms.common.internal.a_2 client = (ServiceClient) clientObject;
        TaskCompletion completion = (TaskCompletion) taskObject;
        e_2 proxy = (ServiceProxy) client.s();
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(proxy.f);
        ApiRequest request = (ApiRequest) this.target;
        if (request == null) {
            obtain.writeInt(0);
        } else {
            obtain.writeInt(1);
            request.writeToParcel(obtain, 0);
        }
        try {
            proxy.e.transact(1, obtain, (Parcel) null, 1);
        } finally {
            // Recycled in finally so the parcel goes back to the pool even if transact throws; in
            // that case the task is not completed here.
            obtain.recycle();
        }
        completion.setResult(null);
    }

    @Override
    public void onBundleReady(Bundle bundle) {
        ConnectionState state = (ConnectionState) this.target;
        ReentrantLock reentrantLock = state.lock;
        reentrantLock.lock();
        try {
            Bundle hint = state.hint;
            if (hint == null) {
                state.hint = bundle;
            } else if (bundle != null) {
                hint.putAll(bundle);
            }
            state.primaryResult = ConnectionResult.SUCCESS;
            ConnectionState.checkResults(state);
        } finally {
            reentrantLock.unlock();
        }
    }

    @Override
    public void onRestore(Bundle bundle) {
    }

    @Override
    public int getFabHeight() {
        return ((ExtendedFloatingActionButton) this.target).getMeasuredHeight();
    }

    @Override
    public int getFabOffset() {
        return ((ExtendedFloatingActionButton) this.target).a0;
    }

    @Override
    public calls.EditorActionListener requireConnected(calls.EditorActionListener call) {
        throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    @Override
    public void onSuspended(int cause) {
    }

    @Override
    public Object get() {
        return this.target;
    }

    @Override
    public int getFabWidth() {
        return ((ExtendedFloatingActionButton) this.target).W;
    }

    @Override
    public void clearAll() {
        AppItem appItem = (AppItem) this.target;
        for (ApiClient client : (Iterable<ApiClient>) (MapValues) appItem.clients.values()) {
            client.disconnect();
        }
        appItem.owner.requestedScopes = Collections.EMPTY_SET;
    }

    @Override
    public TodoAdapter onApplyWindowInsets(View view, TodoAdapter insets) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.target;
        if (!Objects.equals(coordinatorLayout.u, insets)) {
            coordinatorLayout.u = insets;
            boolean hasTopInset = insets.getTopInset() > 0;
            coordinatorLayout.v = hasTopInset;
            coordinatorLayout.setWillNotDraw(!hasTopInset && coordinatorLayout.getBackground() == null);
            InsetsImpl impl = insets.impl;
            if (!impl.isConsumed()) {
                int childCount = coordinatorLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = coordinatorLayout.getChildAt(i);
                    WeakHashMap viewMap = ViewCompatHelper.viewMap;
                    if (childAt.getFitsSystemWindows() && ((ChildLayoutParams) childAt.getLayoutParams()).behavior != null && impl.isConsumed()) {
                        break;
                    }
                }
            }
            coordinatorLayout.requestLayout();
        }
        return insets;
    }

    @Override
    public Object buildState() {
        DependencySet dependencySet = (DependencySet) this.target;
        Dependency first = (Dependency) dependencySet.first;
        Binding firstBinding = (Binding) dependencySet.firstBinding;
        Binding secondBinding = (Binding) dependencySet.secondBinding;
        Dependency second = (Dependency) dependencySet.second;
        Dependency third = (Dependency) dependencySet.third;
        Dependency fourth = (Dependency) dependencySet.fourth;
        RuntimeOptions options = (RuntimeOptions) dependencySet.options;
        AssembledService assembledService = new AssembledService(first, second, third, fourth, firstBinding, secondBinding, options);
        return assembledService;
    }

    @Override
    public Object createValue() {
        switch (this.kind) {
            case 25:
                Context context = ((ContextHolder) ((QueryTextListener) this.target).target).context;
                ContextModule contextModule = new ContextModule(context);
                return contextModule;
            default:
                return ((ContextHolder) this.target).context;
        }
    }

    @Override
    public void startTask() {
        AppItem appItem = (AppItem) this.target;
        appItem.lock.lock();
        try {
            appItem.state = new CalcInitTask(appItem, appItem.settings, appItem.apis, appItem.availability, appItem.builder, appItem.lock, appItem.context);
            appItem.state.begin();
            appItem.connectedCondition.signalAll();
        } finally {
            appItem.lock.unlock();
        }
    }

    @Override
    public void onQueryChanged(String query) {
        switch (this.kind) {
            case 18:
                AppSelectionActivity appSelectionActivity = (AppSelectionActivity) this.target;
                appSelectionActivity.appAdapter.getFilter().filter(query);
                if (query.isEmpty()) {
                    appSelectionActivity.refreshCheckedItems();
                }
                appSelectionActivity.appListView.post(new ContactLoadTask(18, this));
                return;
            case 19:
                AppSelectionActivityRoundedWave appSelectionActivityRoundedWave = (AppSelectionActivityRoundedWave) this.target;
                appSelectionActivityRoundedWave.appAdapter.getFilter().filter(query);
                if (query.isEmpty()) {
                    appSelectionActivityRoundedWave.refreshCheckedItems();
                }
                appSelectionActivityRoundedWave.appListView.post(new ContactLoadTask(24, this));
                return;
            case 20:
                ContactPhotoAdapter contactPhotoAdapter = ((ContactPhotoActivity) this.target).photoAdapter;
                contactPhotoAdapter.getClass();
                new ContactFilter(contactPhotoAdapter, 2).filter(query);
                return;
            case 21:
                ContactPhotoAdapter contactPhotoAdapter2 = ((ContactPhotoActivity3) this.target).photoAdapter;
                contactPhotoAdapter2.getClass();
                new ContactFilter(contactPhotoAdapter2, 5).filter(query);
                return;
            default:
                ContactPhotoAdapter contactPhotoAdapter3 = ((ContactPhotoActivity5) this.target).adapter;
                contactPhotoAdapter3.getClass();
                new ContactFilter(contactPhotoAdapter3, 8).filter(query);
                return;
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        ItemSelectedListener listener = ((BottomNavigationView) this.target).l;
        if (listener != null) {
            UpdateResultListener updateResultListener = (UpdateResultListener) listener;
            MainActivity mainActivity = updateResultListener.activity;
            int itemId = menuItem.getItemId();
            if (itemId == R.id.menu_settings) {
                mainActivity.showFragment(new SettingsFragment());
            } else if (itemId == R.id.menu_widgets) {
                mainActivity.showFragment(new WidgetPickerFragment());
            } else if (itemId != R.id.menu_wallpaper) {
                return true;
            } else {
                mainActivity.showFragment(new WallpapersFragment());
            }
        }
        return false;
    }

    @Override
    public void onMenuClosed(MenuBuilder menuBuilder) {
    }

    @Override
    public int getTotalWidth() {
        ExtendedFloatingActionButton extendedFloatingActionButton = (ExtendedFloatingActionButton) this.target;
        return (extendedFloatingActionButton.getMeasuredWidth() - (extendedFloatingActionButton.getCollapsedPadding() * 2)) + extendedFloatingActionButton.W + extendedFloatingActionButton.a0;
    }

    @Override
    public void setConnectionResult(ConnectionResult connectionResult) {
        ConnectionState state = (ConnectionState) this.target;
        ReentrantLock reentrantLock = state.lock;
        reentrantLock.lock();
        try {
            state.primaryResult = connectionResult;
            ConnectionState.checkResults(state);
        } finally {
            reentrantLock.unlock();
        }
    }

    @Override
    public void onResultUpdated(ConnectionResult connectionResult, Api api, boolean optional) {
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams() {
        // -2 is WRAP_CONTENT for both width and height.
        return new ViewGroup.LayoutParams(-2, -2);
    }

    @Override
    public void handleConnectionSuspended(int cause) {
        ConnectionState state = (ConnectionState) this.target;
        ReentrantLock reentrantLock = state.lock;
        reentrantLock.lock();
        try {
            if (state.suspendPending || (state.secondaryResult == null || !state.secondaryResult.isSuccess())) {
                state.suspendPending = false;
                ConnectionState.notifySuspended(state, cause);
            } else {
                state.suspendPending = true;
                state.callbacks.onConnectionSuspended(cause);
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Always null.
     */
    public NodeInfo getTabAt(int id) {
        return null;
    }

    public NodeInfo getTabOrNull(int id) {
        return null;
    }

    /**
     * Picks the format from the content type, or from the URL path with any query removed, so
     * "a.lottie?v=2" counts as a zip. A null content type is treated as JSON, and zip is tested
     * before gzip.
     */
    public CompositionResult parseComposition(Context context, String url, InputStream inputStream, String contentType, String cacheKey) throws IOException {
        ButtonClickListener3 extension;
        CompositionResult result;
        if (contentType == null) {
            contentType = "application/json";
        }
        if (contentType.contains("application/zip") || contentType.contains("application/x-zip") || contentType.contains("application/x-zip-compressed") || url.split("\\?")[0].endsWith(".lottie")) {
            Logger.debug();
            extension = ButtonClickListener3.ZIP;
            // With a cache key the stream is first written to a temp file and parsed from there.
            // Without one it is parsed directly, with null in place of the URL.
            if (cacheKey != null) {
                result = CompositionFactory.fromZip(context, new ZipInputStream(new FileInputStream(((SearchQueryListenerRounded) this.target).writeTempCacheFile(url, inputStream, extension))), url);
            } else {
                result = CompositionFactory.fromZip(context, new ZipInputStream(inputStream), null);
            }
        } else if (contentType.contains("application/gzip") || contentType.contains("application/x-gzip") || url.split("\\?")[0].endsWith(".tgs")) {
            Logger.debug();
            extension = ButtonClickListener3.GZIP;
            if (cacheKey != null) {
                result = CompositionFactory.fromStream(new GZIPInputStream(new FileInputStream(((SearchQueryListenerRounded) this.target).writeTempCacheFile(url, inputStream, extension))), url);
            } else {
                result = CompositionFactory.fromStream(new GZIPInputStream(inputStream), null);
            }
        } else {
            Logger.debug();
            extension = ButtonClickListener3.JSON;
            if (cacheKey != null) {
                result = CompositionFactory.fromStream(new FileInputStream(((SearchQueryListenerRounded) this.target).writeTempCacheFile(url, inputStream, extension).getAbsolutePath()), url);
            } else {
                result = CompositionFactory.fromStream(inputStream, null);
            }
        }
        // The temp file is renamed only after a successful parse; on failure it keeps its ".temp"
        // name. The new name drops every ".temp" in the absolute path. A failed rename, including
        // a missing source file, only logs a warning.
        if (cacheKey != null && result.value != null) {
            SearchQueryListenerRounded searchQueryListenerRounded = (SearchQueryListenerRounded) this.target;
            String fileName = SearchQueryListenerRounded.filenameForUrl(url, extension, true);
            File tempFile = new File(searchQueryListenerRounded.parentDir(), fileName);
            File cacheFile = new File(tempFile.getAbsolutePath().replace(".temp", ""));
            boolean renameTo = tempFile.renameTo(cacheFile);
            cacheFile.toString();
            Logger.debug();
            if (!renameTo) {
                Logger.warning("Unable to rename cache file " + tempFile.getAbsolutePath() + " to " + cacheFile.getAbsolutePath() + ".");
            }
        }
        return result;
    }

    public boolean getBooleanParam(String key) {
        // True for "1" or any casing of "true"; a missing value gives false.
        String stringParam = getStringParam(key);
        if ("1".equals(stringParam) || Boolean.parseBoolean(stringParam)) {
            return true;
        }
        return false;
    }
}
