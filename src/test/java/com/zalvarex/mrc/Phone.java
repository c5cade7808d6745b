package com.zalvarex.mrc;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone around the app does in tests and the start: the Google account the sign-in
 * service leaves behind, and the main thread running what was posted to it.
 */
public final class Phone {

    private Phone() {
    }

    /** Leaves the account as play-services-auth stores a finished sign-in. */
    public static void signIn(Context context, String id, String email, String displayName) throws Exception {
        JSONObject account = new JSONObject()
                .put("id", id)
                .put("email", email)
                .put("displayName", displayName)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 86400))
                .put("obfuscatedIdentifier", id)
                .put("grantedScopes", new JSONArray().put("profile").put("email"));
        context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE).edit()
                .putString("defaultGoogleSignInAccount", id)
                .putString("googleSignInAccount:" + id, account.toString())
                .commit();
        forgetCachedAccount();
    }

    /** play-services-auth caches the stored account in two statics, which outlive a test. */
    public static void forgetCachedAccount() throws Exception {
        clearStatic("com.google.android.gms.auth.api.signin.internal.Storage", "zaak");
        clearStatic("com.google.android.gms.auth.api.signin.internal.zzp", "zzbn");
    }

    private static void clearStatic(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Binds one row of a list as the RecyclerView would and returns the text of one of its views. */
    public static String rowText(RecyclerView list, int position, int textViewId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(textViewId)).getText().toString();
    }

    /** The text of one view of every row, in list order. */
    public static List<String> rowTexts(RecyclerView list, int textViewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(rowText(list, i, textViewId));
        }
        return texts;
    }

    /** Reads a value of the in-memory database once, as the app's single-value reads do. */
    public static <T> T read(String path, Class<T> type) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return type.cast(value[0]);
    }

    /** Runs everything posted to the main thread so far, and what that posts in turn. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
