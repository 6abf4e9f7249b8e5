/*
 * Process-wide singleton that signs in to Firebase Auth and reads questions and the question total
 * from the Firebase Realtime Database. Each loader first makes sure a user is signed in, signing
 * in and calling itself again on success. It then reports onStart, waits for a single reading of
 * the client's connection state, and only when connected runs a one-shot database query. The
 * loaders and checkConnection all share the connectionListener field, so each call detaches any
 * connection listener still pending from an earlier call. Results and failures reach callers
 * through the listener interfaces declared at the end.
 */
package com.zalledor.pixtotext.data;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalledor.pixtotext.model.QuestionFireBase;

import java.util.ArrayList;

public class DataManager {
    /**
     * Created on the first getInstance call; contexts passed in later calls are ignored.
     */
    private static DataManager instance;

    /**
     * The connection-state listener currently waiting for its first callback, or null. Each
     * callback removes the listener and resets this field, so each listener acts at most once.
     */
    private ValueEventListener connectionListener;
    private DatabaseReference databaseRef;
    private FirebaseAuth auth;
    /**
     * Set only when signIn succeeds; the loaders check auth.getCurrentUser() instead.
     */
    private FirebaseUser currentUser;
    private Context appContext;

    private DataManager(Context context) {
        databaseRef = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();
        // Only the application context is kept, so an Activity passed in is not retained by the
        // singleton.
        appContext = context.getApplicationContext();
    }

    public static DataManager getInstance(Context appContext) {
        if (instance == null) {
            instance = new DataManager(appContext);
        }

        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Fetches up to 20 questions after the given index and reports them through the listener.
     * Sign-in failure, a disconnected client and a cancelled query all end in onError.
     */
    public void loadQuestions(int index, QuestionsListener questionsListener) {
        if (auth.getCurrentUser() == null) {
            signIn(new AuthListener() {
                @Override
                public void onSuccess() {
                    // Retries the whole load now that a user exists. If sign-in keeps failing,
                    // onError ends the chain instead.
                    loadQuestions(index, questionsListener);
                }

                @Override
                public void onError() {
                    if (questionsListener != null) questionsListener.onError();
                }
            });
            return;
        }

        // onStart is sent only once a user is signed in, after any sign-in retry.
        if (questionsListener != null) questionsListener.onStart();

        // The special .info/connected path reports whether this client is currently connected to
        // the database.
        final DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        if (connectionListener != null) {
            connectedRef.removeEventListener(connectionListener);
        }
        connectionListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    // Loads up to 20 questions whose index field is above the given one, e.g. 40
                    // yields entries from 41 on, once.
                    databaseRef.child("questions").orderByChild("index").startAt(index + 1).limitToFirst(20).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onCancelled(DatabaseError error) {
                            if (questionsListener != null) questionsListener.onError();
                        }

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            ArrayList<QuestionFireBase> data = new ArrayList<>();
                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                // Children arrive sorted by the index field, so the list keeps
                                // that order.
                                data.add(child.getValue(QuestionFireBase.class));
                            }
                            if (questionsListener != null) questionsListener.onSuccess(data);
                        }
                    });
                } else {
                    if (questionsListener != null) questionsListener.onError();
                }
                connectedRef.removeEventListener(connectionListener);
                connectionListener = null;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (questionsListener != null) questionsListener.onError();
                connectedRef.removeEventListener(connectionListener);
                connectionListener = null;
            }
        };
        connectedRef.addValueEventListener(connectionListener);
    }

    /**
     * Same flow as loadQuestions, but reads the single total_question value.
     */
    public void loadTotalQuestion(TotalQuestionListener totalQuestionListener) {
        if (auth.getCurrentUser() == null) {
            signIn(new AuthListener() {
                @Override
                public void onSuccess() {
                    loadTotalQuestion(totalQuestionListener);
                }

                @Override
                public void onError() {
                    if (totalQuestionListener != null) totalQuestionListener.onError();
                }
            });
            return;
        }
        if (totalQuestionListener != null) totalQuestionListener.onStart();

        final DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        if (connectionListener != null) {
            connectedRef.removeEventListener(connectionListener);
        }
        connectionListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                if (totalQuestionListener != null) totalQuestionListener.onError();
                connectedRef.removeEventListener(connectionListener);
                connectionListener = null;
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean connected = dataSnapshot.getValue(Boolean.class);
                if (connected) {
                    // The value is stringified and parsed, so a non-integer entry throws
                    // NumberFormatException inside this callback. It is read once.
                    databaseRef.child("total_question").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onCancelled(DatabaseError error) {
                            if (totalQuestionListener != null) totalQuestionListener.onError();
                        }

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Log.e("aaa", dataSnapshot.getValue() + "");
                            if (totalQuestionListener != null)
                                totalQuestionListener.onSuccess(Integer.parseInt(String.valueOf(dataSnapshot.getValue())));
                        }
                    });
                } else {
                    if (totalQuestionListener != null) totalQuestionListener.onError();
                }
                connectedRef.removeEventListener(connectionListener);
                connectionListener = null;
            }
        };
        connectedRef.addValueEventListener(connectionListener);
    }

    /**
     * Signs in with fixed email credentials. On success, currentUser is set before
     * authListener.onSuccess runs, so callbacks can read it.
     */
    public void signIn(AuthListener authListener) {
        Log.d("DATAMANAGER", "signIn");

        auth.signInWithEmailAndPassword("user@mail.example", "PASSWORD_PLACEHOLDER")
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("DATAMANAGER", "signInAnonymously:success");
                            currentUser = task.getResult().getUser();
                            if (authListener != null) {
                                authListener.onSuccess();
                            }
                        } else {
                            if (authListener != null) authListener.onError();
                            Log.w("DATAMANAGER", "signInAnonymously:failure", task.getException());
                        }
                    }
                });
    }

    /**
     * Logs the connection state once. Unlike the loaders, it does nothing when no user is signed
     * in, rather than signing in.
     */
    public void checkConnection() {
        if (auth.getCurrentUser() == null) {
            return;
        }

        final DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        if (connectionListener != null) {
            connectedRef.removeEventListener(connectionListener);
        }
        connectionListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    Log.e("Database", "Connected");
                } else {
                    Log.e("Database", " NOt Connected");
                }
                connectedRef.removeEventListener(connectionListener);
                connectionListener = null;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.e("Database", "error");
                connectedRef.removeEventListener(connectionListener);
                connectionListener = null;
            }
        };
        connectedRef.addValueEventListener(connectionListener);

    }

    /**
     * Outcome of signIn. onSuccess follows a completed sign-in, and onError follows a failed one.
     */
    public interface AuthListener {
        void onSuccess();

        void onError();
    }

    /**
     * onStart comes before any onSuccess or onError that follows a successful sign-in. A failed
     * sign-in reports only onError.
     */
    public interface QuestionsListener {
        void onStart();

        void onSuccess(ArrayList<QuestionFireBase> questions);

        void onError();
    }

    /**
     * Same callback order as QuestionsListener, with the parsed total passed to onSuccess.
     */
    public interface TotalQuestionListener {
        void onStart();

        void onSuccess(int total);

        void onError();
    }
}
