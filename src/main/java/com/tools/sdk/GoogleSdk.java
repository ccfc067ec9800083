/*
 * A single shared object connects a Unity game to Google Play Billing and to Play Games saved
 * games, and reports results back to Unity through UnitySendMessage to a "CallBack" object. Init
 * must run first: it stores the snapshot name, builds the BillingClient with its purchase
 * listener, starts the billing connection and initializes Play Games. Pay looks up product details
 * and launches the billing flow. The outcome arrives later in the listener built by PayInit, which
 * consumes each purchase unless its product id was registered through AddNoConsume, then forwards
 * the purchase JSON. Save and Load both pass through CheckLogin, which signs the player in if
 * needed and then writes nowData to, or reads from, the snapshot named by mCurrentSaveName.
 */
package com.tools.sdk;

import android.content.Intent;
import android.graphics.Bitmap;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoogleSdk {
    private static final int RC_SAVED_GAMES = 9009;
    /**
     * Passed as the request code to processOpenDataOrConflict when a save resolves its opened
     * snapshot.
     */
    private static final int RC_SAVE_SNAPSHOT = 9004;
    
    /**
     * Created lazily by instance(); all billing and saved-game state lives on this one object.
     */
    private static GoogleSdk _instance = null;
    /**
     * Built in PayInit. Pay, Consume and RestorePurchases dereference it, so Init or PayInit must
     * have run first or those calls throw NullPointerException.
     */
    private BillingClient billingClient;


    /**
     * Product ids registered by AddNoConsume. Purchases of these ids are reported to Unity without
     * being consumed, so the player keeps owning them. A duplicate entry changes nothing, because
     * the lookup stops at the first match.
     */
    List<String> noConsume = new ArrayList<String>();

    
    public static GoogleSdk instance() {
        if (_instance == null) {
            _instance = new GoogleSdk();
        }
        return _instance;
    }

    /**
     * The save name is stored before anything else, so every later Save or Load opens the snapshot
     * of that name.
     */
    public void Init(String saveName) {
        mCurrentSaveName = saveName;
        PayInit();
        PlayGamesSdk.initialize(UnityPlayer.currentActivity);
    }

    /**
     * Only starts the sign-in and does not observe its result; CheckLogin signs the player in by
     * itself when Save or Load needs it.
     */
    public void Login() {
        System.out.println("GoogleLogin ::: ");
        PlayGames.getGamesSignInClient(UnityPlayer.currentActivity).signIn();
    }

    /**
     * Snapshot name used until Init replaces it.
     */
    private String mCurrentSaveName = "ccz";



    public void PayInit() {
        // The billing library calls this after each billing flow. When the code is OK and the list
        // is non-null, each purchase is handled on its own. For example, a batch holding one
        // pending purchase and one completed purchase sends "fail" for the first and the JSON for
        // the second. Any other response code, or OK with a null list, falls through to the single
        // "fail" at the end.
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
            billingResult.getDebugMessage();
            int resultCode = billingResult.getResponseCode();
            if (resultCode == BillingClient.BillingResponseCode.OK) {
                if (purchases != null) {

                    System.out.println("BillingClient.BillingResponseCode.OK ===== " + purchases.size());

                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            UnityPlayer.UnitySendMessage("CallBack", "AndroidGooglePayCallBack", "fail");
                            System.out.println("GooglePayNotPurchased ===== " + purchase.getPurchaseState());
                            continue;
                        }
                        // True means the purchase will be consumed; it is cleared only when the
                        // product id matches an entry in noConsume.
                        boolean purchased = true;


                        // The JSON is parsed only when exclusions exist. If parsing fails, the
                        // exception is printed and the flag stays true, so the purchase is still
                        // consumed.
                        if (noConsume != null && noConsume.size() > 0) {

                            try {

                                String purchaseData = purchase.getOriginalJson();
                                String productId = new JSONObject(purchaseData).getString("productId");
                                for (String id : noConsume) {
                                    if (id.equals(productId)) {
                                        purchased = false;
                                        break;
                                    }
                                }
                                System.out.println("productId ===== " + productId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        if (purchased) {
                            // Consume runs asynchronously, so Unity receives the purchase JSON on
                            // the next line before consumption has finished.
                            Consume(purchase.getPurchaseToken(), purchase.getDeveloperPayload());
                        }


                        UnityPlayer.UnitySendMessage("CallBack", "AndroidGooglePayCallBack", purchase.getOriginalJson());
                        System.out.println("GooglePaySuccess ===== " + purchase.getOriginalJson());
                    }
                    // Returning here skips the trailing "fail", which is meant only for the error
                    // paths.
                    return;
                }
            }
            UnityPlayer.UnitySendMessage("CallBack", "AndroidGooglePayCallBack", "fail");
            System.out.println("GooglePayFail ===== " + resultCode);
        };

        // Pending purchases are enabled, and they reach the listener with a state other than
        // PURCHASED, which the listener reports as "fail".
        billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity).setListener(purchasesUpdatedListener).enablePendingPurchases().build();

        StartConnection();
    }

    /**
     * Only logs the setup result and any disconnection. Pay calls this again whenever it finds the
     * client not ready.
     */
    private void StartConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                System.out.println("onBillingSetupFinished BillingResponseCode " + billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("onBillingServiceDisconnected");
                // The connection is restarted on the next Pay() call.
            }
        });

    }


    /**
     * Consuming a purchase lets the same in-app product be bought again. If the client is not
     * connected, nothing happens and the purchase stays owned.
     */
    private void Consume(String token, String developerPayload) {

        if (billingClient.isReady()) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                }
            };


            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    // 添加购买后不消耗的商品ID
    public void AddNoConsume(String productId) {

        noConsume.add(productId);
        System.out.println("AddNoConsume === " + productId);
    }


    /**
     * Queries the in-app purchases the store still lists as owned, which are the ones that were
     * never consumed, such as the ids in noConsume. Each completed purchase is re-sent to Unity as
     * JSON, the same message a new purchase produces.
     */
    public void RestorePurchases(String productId) {

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();


        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

                int resultCode = billingResult.getResponseCode();
                if (resultCode == BillingClient.BillingResponseCode.OK) {


                    // Records whether at least one purchase was sent. A null list, an empty list,
                    // or a list with only pending purchases ends in one "fail" instead.
                    boolean restored = false;
                    if (purchases != null && purchases.size() > 0) {
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                continue;
                            }
                            restored = true;

                            UnityPlayer.UnitySendMessage("CallBack", "AndroidGooglePayCallBack", purchase.getOriginalJson());
                            System.out.println("GooglePaySuccess ===== " + purchase.getOriginalJson());


                        }

                    }
                    if (!restored) {
                        System.out.println("无可恢复商品");
                        UnityPlayer.UnitySendMessage("CallBack", "AndroidGooglePayCallBack", "fail");
                        return;
                    }

                } else {
                    UnityPlayer.UnitySendMessage("CallBack", "AndroidGooglePayCallBack", "fail");
                    System.out.println("GooglePayFail ===== " + resultCode);
                }
            }
        };


        billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
    }


    /**
     * When the client is ready, this requests details for one INAPP product and launches the flow
     * from the response. The purchase result comes later through PayInit's listener, not here.
     * When the client is not ready, Unity gets "fail" at once while the connection restarts, so
     * the game has to call Pay again.
     */
    public void Pay(String productId) {
        if (billingClient.isReady()) {

            System.out.println("productId ============= " + productId);


            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build();
            productList.add(product);


            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();


            ProductDetailsResponseListener listener = new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    // Only the list decides here. An unknown id, or any query that returns no
                    // details, is reported as "fail".
                    if (list != null && list.size() > 0) {

                        // One billing flow is launched for each returned details entry; with a
                        // single requested id, that is one flow.
                        for (ProductDetails productDetails : list) {


                            BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)

                                    .build();
                            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

                            productDetailsParamsList.add(productDetailsParams);
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)

                                    .build();

                            // Opens the store purchase screen over the current Unity activity.
                            billingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParams);

                        }

                    } else {
                        System.out.println("商品ID无效");
                        UnityPlayer.UnitySendMessage("CallBack", "AndroidGooglePayCallBack", "fail");
                    }
                }
            };

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);


        } else {
            UnityPlayer.UnitySendMessage("CallBack", "AndroidGooglePayCallBack", "fail");
            StartConnection();

        }
    }


    /**
     * A type of 0 saves; any other value loads. If the player is not authenticated, sign-in is
     * launched. After a successful sign-in, the method calls itself once more to re-check and then
     * run the action. A failed sign-in sends the save or load failure message that matches the
     * type.
     */
    private void CheckLogin(int type) {

        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(UnityPlayer.currentActivity);

// 1. First, check if the user is authenticated
        gamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
            // A failed check counts as not authenticated and leads to the sign-in prompt.
            boolean isAuthenticated =
                    (isAuthenticatedTask.isSuccessful() &&
                            isAuthenticatedTask.getResult().isAuthenticated());

            if (isAuthenticated) {
                // 2. If the player is authenticated, save (type 0) or load the snapshot
                System.out.println("isAuthenticatedisAuthenticatedisAuthenticatedisAuthenticated = " + type);

                if (type == 0) {
                    SaveSnapshots();
                } else {
                    LoadSnapshots();
                }


            } else {
                System.out.println("nnnnnnnnnnnnnnnsignIn");
                // 如果没有登录
                // 3. If not, launch the sign in flow, then save or load once the player is signed in
                // Note: This will show the Play Games sign in consent dialogs.
                gamesSignInClient.signIn().addOnCompleteListener(signInTask -> {
                    if (signInTask.isSuccessful() && signInTask.getResult().isAuthenticated()) {
                        // This recursion happens only after sign-in reported an authenticated
                        // player, so normally the second check goes straight to the action.
                        CheckLogin(type);
                    } else {
                        UnityPlayer.UnitySendMessage("CallBack", type == 0 ? "AndroidGamePlaySaveFail" : "AndroidGamePlayLoadFail", "");
                    }
                });
            }
        });


    }


    /**
     * Requests the system saved-games selection screen titled "See My Saves". The arguments allow
     * adding and deleting saves and allow picking at most one snapshot.
     */
    private void showSavedGamesUI() {

        System.out.println("showSavedGamesUIshowSavedGamesUI111111111111");

        PlayGames.getSnapshotsClient(UnityPlayer.currentActivity)
                .getSelectSnapshotIntent("See My Saves", true, true, 1)

                .addOnCompleteListener(new OnCompleteListener<Intent>() {
                    @Override
                    public void onComplete(Task<Intent> task) {
                        if (task.isSuccessful()) {
                            System.out.println("onSuccessonSuccessonSuccessonSuccessonSuccessonSuccessonSuccess");
                        } else {
                            System.out.println("onCompleteFFFFFFFF ");
                        }
                    }
                })

                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Handle error
                        System.out.println("FailureFailureFailure " + e.getMessage());
                    }
                });
    }


    /**
     * Without a conflict, the opened snapshot is returned as it is. With a conflict, the
     * conflicting version is chosen, passed to resolveConflict, and returned so the caller writes
     * into it. The Task from resolveConflict is not waited on.
     */
    Snapshot processOpenDataOrConflict(
            int requestCode,
            SnapshotsClient.DataOrConflict<Snapshot> result,
            int retryCount) {

        if (!result.isConflict()) {
            // There was no conflict, so return the result of the source.
            return result.getData();
        }

        // There was a conflict.  Try resolving it.
        System.out.println("Open resulted in a conflict!");

        SnapshotsClient.SnapshotConflict conflict = result.getConflict();
        Snapshot snapshot = conflict.getSnapshot();
        Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

        // Two different versions of the saved game exist.  Need to resolve it.
        ArrayList<Snapshot> snapshotList = new ArrayList<>(2);
        snapshotList.add(snapshot);
        snapshotList.add(conflictSnapshot);

        // The conflicting snapshot always wins.
        PlayGames.getSnapshotsClient(UnityPlayer.currentActivity).resolveConflict(conflict.getConflictId(), conflictSnapshot);

        return conflictSnapshot;
    }


    /**
     * Null or empty data fails at once. Otherwise the bytes are kept in nowData until CheckLogin
     * reaches SaveSnapshots, so SaveSnapshots writes whatever data was stored last.
     */
    public void Save(byte[] gameData) {
        if (gameData == null || gameData.length == 0) {
            UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlaySaveFail", "");
            return;
        }
        nowData = gameData;
        CheckLogin(0);
    }

    /**
     * Checks nowData again, because this step runs later from the sign-in callbacks.
     */
    private void SaveSnapshots() {


        if (nowData == null || nowData.length == 0) {
            UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlaySaveFail", "");
            return;
        }


                try {
            // Open the saved game using its name.
            SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(UnityPlayer.currentActivity);

     // Opens the snapshot named mCurrentSaveName through SnapshotCoordinator.
     Task<SnapshotsClient.DataOrConflict<Snapshot>> task = SnapshotCoordinator.getInstance().open(snapshotsClient, mCurrentSaveName, true);

  
     // A failed open fires both listeners. The complete listener returns early on failure, so
     // Unity receives only one failure message.
     task
     .addOnFailureListener(new OnFailureListener() {
               @Override
               public void onFailure(Exception exception) {


                  UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlaySaveFail", "");
                  System.out.println("open  failfailfailfailfailfail");


               }
           })
  
           .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
               @Override
               public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                   if (!task.isSuccessful()) {
                       return; // the failure listener has answered
                   }

                   SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                   // Conflicts are resolved first, so the write goes into the chosen snapshot.
                   Snapshot snapshot = processOpenDataOrConflict(RC_SAVE_SNAPSHOT, result, 0);


                   if (snapshot == null || snapshot.getSnapshotContents() == null) {
                       System.out.println(
                               "No snapshot available yet; waiting on the user to choose one!");
                       UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlaySaveFail", "");
                       return;
                   }

                   System.out.println(
                           "Writing data to snapshot: " + snapshot.getMetadata().getUniqueName());

                   // The cover image is a blank 300 by 300 ARGB_8888 bitmap and the description is
                   // "des". Success is reported only after the commit completes.
                   writeSnapshot(snapshot, nowData, Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888), "des")
                           .addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                               @Override
                               public void onComplete(Task<SnapshotMetadata> task) {
                                   if (task.isSuccessful()) {
                                       System.out.println("Snapshot saved!");


                                       UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlaySaveSuccess", "");

                                       return;
                                   }

                                   System.out.println("Snapshot saved error!");
                                   UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlaySaveFail", "");
                               }
                           });
               }
           });


        } catch (Exception e) {
            System.out.println(e.getMessage());
            UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlaySaveFail", "");


        }
    }


    /**
     * Bytes handed to Save. They are kept after the save finishes and replaced by the next Save.
     */
    private byte[] nowData;


    /**
     * Writes the bytes into the snapshot contents and builds the metadata change. commitAndClose
     * then stores both and closes the snapshot, so the snapshot cannot be written again.
     */
    private Task<SnapshotMetadata> writeSnapshot(
            Snapshot snapshot,
            byte[] data,
            Bitmap coverImage,
            String desc) {
        // Set the data payload for the snapshot
        snapshot.getSnapshotContents().writeBytes(data);

        // Create the change operation
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setCoverImage(coverImage)
                .setDescription(desc)
                .build();

        SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(UnityPlayer.currentActivity);


        // Commit the operation
        return snapshotsClient.commitAndClose(snapshot, metadataChange);
    }


    /**
     * The loaded data reaches Unity through callback messages, not through a return value.
     */
    public void Load() {

        CheckLogin(1);

    }

    /**
     * Opens the snapshot directly with the three-argument open, then reads it in a continuation.
     * The returned Task is ignored by CheckLogin, so Unity learns the outcome only from the
     * AndroidGamePlayLoad messages.
     */
    Task<byte[]> LoadSnapshots() {

        try {


            SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(UnityPlayer.currentActivity);

            // Creation is allowed, so a missing save opens as a new snapshot.
            Task<SnapshotsClient.DataOrConflict<Snapshot>> task = snapshotsClient.open(mCurrentSaveName, true, 3);

            Task<byte[]> loadTask = task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    System.out.println("Error while opening Snapshot.");
                    UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlayLoadFail", "");
                }
            }).continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                @Override
                public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {

                    // If the open failed, getResult throws that exception and the continuation
                    // fails; Unity has already been told by the failure listener. When the result
                    // is a conflict, getData returns null and the null branch below reports
                    // failure.
                    Snapshot snapshot = task.getResult().getData();

                    if (snapshot == null || snapshot.getSnapshotContents() == null) {
                        System.out.println(
                                "No snapshot available yet; waiting on the user to choose one!");

                        UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlayLoadFail", "");
                        return null;
                    } else {


                        byte[] data = null;
                        try {
                            data = snapshot.getSnapshotContents().readFully();
                            // new String uses the platform default charset, which is UTF-8 on
                            // Android, so Unity gets the bytes decoded as UTF-8 text.
                            System.out.println("load fin data ====== " + new String(data));
                            UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlayLoadSuccess", new String(data));
                            return data;
                        } catch (IOException e) {
                            System.out.println("Error while reading Snapshot.");
                            UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlayLoadFail", "");

                            return null;
                        } finally {
                            // Runs after both a successful read and a read error, so the opened
                            // snapshot is released without committing any changes.
                            snapshotsClient.discardAndClose(snapshot);
                        }
                    }


                }
            }).addOnCompleteListener(new OnCompleteListener<byte[]>() {
                @Override
                public void onComplete(Task<byte[]> task) {

                }
            });


            return loadTask;
        } catch (Exception e) {
            System.out.println(e.getMessage());

            UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlayLoadFail", "");
            // Null is returned only when setup itself throws; Unity has just been sent the load
            // failure.
            return null;
        }
    }


    public void Logout() {

    }
}
