package sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import core.SdkPreferences;
import core.SdkSettings;
import core.TicketDatabase;
import core.logging.ConnectionChecker;
import core.logging.MessageFactory;
import core.logging.VmtLog;

import exceptions.AccountDeferredException;
import exceptions.IncorrectDeviceIDException;
import exceptions.IncorrectPasswordException;
import exceptions.InvalidParametersException;
import exceptions.NoFlashPassAnimationsException;
import exceptions.NoStoredTicketsException;
import exceptions.NoUserLoggedException;
import exceptions.OfflineActivationDisabledException;
import exceptions.SDKNotInitializedException;
import exceptions.TicketCanNotBeActivatedException;
import exceptions.TicketNotFoundException;

import java.util.List;

import lombok.SneakyThrows;

import modules.AtacPurchaseModule.AttackPurchaseDataManagers.PurchaseDataStore;
import modules.AtacPurchaseModule.AttackPurchaseDataManagers.PurchaseProcessException;
import modules.AtacPurchaseModule.AttackPurchaseDataManagers.SessionUrlBuilder;
import modules.AtacPurchaseModule.AttackPurchaseDataManagers.TicketPurchaseRequest;
import modules.common.DeviceInitializer;
import modules.common.HashUtils;
import modules.dataUpdateModule.DataUpdateTask;
import modules.flashPassManagerModule.FlashPassAnimData.FlashPassAnimation;
import modules.flashPassManagerModule.FlashPassProvider;
import modules.serverTimeCorrectionModule.ServerTimeSync;
import modules.ticketManagerModule.TicketData.PurchasedTicket;
import modules.ticketManagerModule.TicketHelper;
import modules.ticketManagerModule.TicketManager;
import modules.ticketManagerModule.TicketSyncService;
import modules.userAccountManagerModule.AccountChangeRequest;
import modules.userAccountManagerModule.AccountDeleteRequest;
import modules.userAccountManagerModule.AccountUtils;
import modules.userAccountManagerModule.AuthRequest;
import modules.userAccountManagerModule.FiscalInfoRequest;
import modules.userAccountManagerModule.ForgotPasswordRequest;
import modules.userAccountManagerModule.UserData.User;

import mticketing.vixtechnology.com.vixmticketingsdk.R;

// I codici numerici passati a MessageFactory e alle richieste identificano l'operazione che invia il messaggio.
public class APIProvider {
    /**
     * The SDK state is held in static fields, so every method works on the same context. init or
     * initAndUpdate must run before any other call, and close() clears both fields.
     */
    private static Context context;
    private static APIProvider instance;

    /**
     * Each construction overwrites the shared static context for all callers and re-reads the test
     * logging flag from resources.
     */
    private APIProvider(Context context) {
        VmtLog.setEnabled(context.getResources().getBoolean(R.bool.test_sdk_enabled));
        APIProvider.context = context;
    }

    /**
     * Ottiene l'URL di acquisto biglietti
     *
     * @param handler  --> handler per ricevere i messaggi
     * @param language --> Lingua della pagina di acquisto
     * @return la stringa che punta alla pagina di acquisto. null in caso di errore
     */
    public static String getPurchaseURL(Handler handler, Language language) {
        // The wrappers that take a Handler turn each exception into an error message with the
        // operation code. They return null or a default instead of throwing.
        MessageSender sender = new MessageSender(handler);
        String url = null;
        try {
            // If an exception is thrown, url stays null, and that is the value returned after the
            // error message with code 28.
            url = APIProvider.getPurchaseURL(language);
            sender.send(MessageFactory.createSuccessMessage(28, url));
        } catch (SDKNotInitializedException | PurchaseProcessException | NoUserLoggedException | InvalidParametersException e) {
            sender.send(MessageFactory.createErrorMessage(28, e));
        }
        return url;
    }

    /**
     * Ottiene l'URL di acquisto biglietti
     *
     * @param language --> Lingua della pagina di acquisto
     * @return la stringa che punta alla pagina di acquisto
     * @throws SDKNotInitializedException --> se l'SDK non e' stato inizializzato
     * @throws PurchaseProcessException   se c'e' stato un errore nella preparazione dell'URL di acquisto
     */
    public static String getPurchaseURL(Language language) throws SDKNotInitializedException, PurchaseProcessException, InvalidParametersException {
        // The logged user is read first, so with no user logged in the exception is thrown before
        // any URL is built. language.toString() gives the enum name, ENG or ITA. A new session id
        // is requested on every call.
        return new SessionUrlBuilder(context)
                .setUserId(APIProvider.getUserAccount().getId())
                .setLanguage(language.toString())
                .setSessionId(PurchaseDataStore.generateGuid(context))
                .buildUrl();
    }

    /**
     * Elimina un utente registrato
     *
     * @param password --> La password dell'utente da rimuovere
     * @param handler  --> Handler su cui vengono ricevuti i messaggi di ritorno
     */
    public static void deleteUserAccount(String password, Handler handler) {
        MessageSender sender = new MessageSender(handler);
        try {
            // The request sends its own result messages on the same sender. Only the exceptions
            // raised while building or starting it are reported here.
            AccountDeleteRequest accountDeleteRequest = new AccountDeleteRequest(10, context, sender);
            accountDeleteRequest
                    .setUserId(APIProvider.getUserAccount().getId())
                    .setPassword(password)
                    .deleteAccount();
        } catch (SDKNotInitializedException | NoUserLoggedException | IncorrectPasswordException e) {
            sender.send(MessageFactory.createErrorMessage(10, e));
        }
    }

    /**
     * Cambia l'email dell'utente loggato.
     *
     * @param newEmail --> nuova email
     * @param password --> password in chiaro
     * @param handler  --> handler su cui vengono ricevuti i messaggi di ritorno
     */
    public static void changeEmail(String newEmail, String password, Handler handler) {
        MessageSender sender = new MessageSender(handler);
        try {
            // Code 13 is used for both the request and the error path, so every message of this
            // operation carries the same code.
            AccountChangeRequest accountChangeRequest = new AccountChangeRequest(13, context, sender);
            accountChangeRequest
                    .setUserId(APIProvider.getUserAccount().getId())
                    .setEmail(newEmail)
                    .setPassword(password)
                    .changeEmail();
        } catch (SDKNotInitializedException | NoUserLoggedException | IncorrectPasswordException e) {
            sender.send(MessageFactory.createErrorMessage(13, e));
        }
    }

    /**
     * Cambia il nome utente dell'utente loggato.
     *
     * @param newUserName --> nuovo nome utente
     * @param password    --> password in chiaro
     * @param handler     --> handler su cui vengono ricevuti i messaggi di ritorno
     */
    public static void changeUserName(String newUserName, String password, Handler handler) {
        MessageSender sender = new MessageSender(handler);
        try {
            // Like changeEmail but with code 12, so the handler can tell the two operations apart.
            AccountChangeRequest accountChangeRequest = new AccountChangeRequest(12, context, sender);
            accountChangeRequest
                    .setUserId(APIProvider.getUserAccount().getId())
                    .setUserName(newUserName)
                    .setPassword(password)
                    .changeUserName();
        } catch (SDKNotInitializedException | NoUserLoggedException | IncorrectPasswordException e) {
            sender.send(MessageFactory.createErrorMessage(12, e));
        }
    }

    /**
     * Cambia la password dell'utente loggato.
     *
     * @param newPassword --> nuova password
     * @param oldPassword --> password in chiaro
     * @param handler     --> handler su cui vengono ricevuti i messaggi di ritorno
     */
    public static void changePassword(String newPassword, String oldPassword, Handler handler) {
        MessageSender sender = new MessageSender(handler);
        try {
            // The old password goes through setPassword and the new one through setNewPassword.
            // Swapping them changes which value is checked.
            AccountChangeRequest accountChangeRequest = new AccountChangeRequest(14, context, sender);
            accountChangeRequest
                    .setUserId(APIProvider.getUserAccount().getId())
                    .setNewPassword(newPassword)
                    .setPassword(oldPassword)
                    .changePassword();
        } catch (SDKNotInitializedException | NoUserLoggedException | IncorrectPasswordException e) {
            sender.send(MessageFactory.createErrorMessage(14, e));
        }
    }

    /**
     * Richiede il recupero della password per l'utente loggato
     *
     * @param handler --> handler su cui vengono ricevuti i messaggi di ritorno
     */
    public static void forgotPasswordWhenLoggedIn(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        try {
            // Code 17 here and code 16 in the logged-out variant, so the handler can tell which
            // path answered.
            ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest(17, context, sender);
            forgotPasswordRequest
                    .setUserId(APIProvider.getUserAccount().getId())
                    .requestWhenLoggedIn();
        } catch (SDKNotInitializedException | NoUserLoggedException e) {
            sender.send(MessageFactory.createErrorMessage(17, e));
        }
    }

    /**
     * Richiede il recupero della password quando nessun utente e' loggato
     *
     * @param email   --> Indirizzo email dell'utente al quale mandare la password di recupero
     * @param handler --> handler su cui vengono ricevuti i messaggi di ritorno
     */
    public static void forgotPasswordWhenLoggedOut(String email, Handler handler) {
        MessageSender sender = new MessageSender(handler);
        try {
            ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest(16, context, sender);
            forgotPasswordRequest.setEmail(email).requestWhenLoggedOut();
        } catch (SDKNotInitializedException e) {
            sender.send(MessageFactory.createErrorMessage(16, e));
        }
    }

    /**
     * Ottiene il riferimento al contesto dell'applicazione
     *
     * @return Contesto, se e' disponibile.
     * @throws SDKNotInitializedException se l'SDK non e' inizializzato
     */
    public static Context getContext() throws SDKNotInitializedException {
        // Methods that go through here report a null context as SDKNotInitializedException rather
        // than failing later on null.
        if (context == null)
            throw new SDKNotInitializedException();
        return context;
    }

    /**
     * Effettua il login con un nuovo dispositivo.
     *
     * @param deviceId --> Identificativo del dispositivo
     * @param email    --> Indirizzo email
     * @param password --> Password in chiaro
     * @param handler  --> handler su cui vengono ricevuti i messaggi di ritorno
     */
    public static void loginUserWithNewDevice(String email, String password, String deviceId, Handler handler) {
        MessageSender sender = new MessageSender(handler);
        // Nothing here catches an exception. AuthRequest reports failures itself through the
        // sender, and nothing is caught around its constructor.
        AuthRequest authRequest = new AuthRequest(9, context, sender);
        authRequest.setEmail(email).setPassword(password).setDeviceId(deviceId).loginWithNewDevice();
    }

    /**
     * Verifica se sia stata fatta una richiesta di cambio password.
     *
     * @param handler --> handler su cui vengono ricevuti i messaggi di ritorno
     */
    public static void checkPasswordChange(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        try {
            Message message;
            // When there is an active link, AuthRequest sends the result itself, and the return
            // skips the send below so the handler gets only one message.
            if (AccountUtils.hasActiveLink(SdkPreferences.getInstance(APIProvider.getContext()))) {
                User user = APIProvider.getUserAccount();
                AuthRequest authRequest = new AuthRequest(8, context, sender);
                authRequest.checkPasswordChange(user);
                return;
            } else {
                message = MessageFactory.createMessage(8, context, R.string.no_active_link);
            }
            sender.send(message);
        } catch (SDKNotInitializedException | NoUserLoggedException e) {
            sender.send(MessageFactory.createErrorMessage(8, e));
        }
    }

    /**
     * Ottiene i dati relativi all'utente attualmente loggato.
     *
     * @return Dati relativi all'utente loggato.
     * @throws NoUserLoggedException se non ci sono utenti loggati.
     * @throws SDKNotInitializedException se l'SDK non e' inizializzato
     */
    @SneakyThrows
    public static User getUserAccount() {
        // @SneakyThrows lets NoUserLoggedException leave without being declared. Callers catch it
        // by name, as the Handler wrappers do.
        if (isLoggedIn()) {
            SdkPreferences prefs = SdkPreferences.getInstance(context);
            return AccountUtils.getUser(prefs);
        } else
            throw new NoUserLoggedException();
    }

    /**
     * Ottiene i dati relativi all'utente attualmente loggato.
     *
     * @param handler --> handler su cui vengono ricevuti i messaggi di ritorno
     * @return Dati relativi all'utente loggato.
     */
    public static User getUserAccount(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        User user = null;
        try {
            user = APIProvider.getUserAccount();
            // The success message carries only the user name, not the whole User object.
            sender.send(MessageFactory.createSuccessMessage(11, user.getName()));
        } catch (NoUserLoggedException | SDKNotInitializedException e) {
            sender.send(MessageFactory.createErrorMessage(11, e));
        }
        return user;
    }

    /**
     * Effettua il login utente verso il servizio web.
     *
     * @param email    --> Indirizzo email
     * @param password --> Password in chiaro
     * @param handler  --> Handler che verra' utilizzato per ricevere i messaggi asincroni sull'operazione
     */
    public static void loginUser(String email, String password, Handler handler) {
        AuthRequest authRequest = new AuthRequest(7, context, new MessageSender(handler));
        authRequest.setEmail(email).setPassword(password).login();
    }

    /**
     * Esegue il logout dell'utente
     *
     * @throws NoUserLoggedException se non c'e nessun utente loggato
     * @throws SDKNotInitializedException se l'SDK non e' inizializzato
     */
    public static void logOut() throws NoUserLoggedException, SDKNotInitializedException {
        // Logout uses both the preferences and the ticket database, so the context must still be
        // set. Call this before close().
        AccountUtils.logOut(SdkPreferences.getInstance(context),
                TicketDatabase.getInstance(context));
    }

    /**
     * Esegue il logout dell'utente
     *
     * @param handler Su qual handler verranno ricevuti i messaggi
     */
    public static void logOut(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        Message message;
        try {
            APIProvider.logOut();
            // Code 5 covers success, not-initialized and no-user, so the handler gets exactly one
            // message in each case.
            sender.send(MessageFactory.createMessage(5, context, R.string.user_logged_out));
        } catch (SDKNotInitializedException e) {
            message = MessageFactory.createNotInitializedMessage(5);
            sender.send(message);
        } catch (NoUserLoggedException e) {
            message = MessageFactory.createErrorMessage(5, e);
            sender.send(message);
        }

    }

    /**
     * Controlla se e' stato eseguito il login verso un account
     *
     * @return TRUE se l'utente ha effettuato il login
     */
    public static boolean isLoggedIn() {
        return AccountUtils.isLoggedIn(SdkPreferences.getInstance(context));
    }

    /**
     * Controlla se e' stato eseguito il login verso un account
     *
     * @param handler --> handler su cui vengono ricevuti i messaggi di ritorno
     * @return TRUE se l'utente ha effettuato il login
     */
    public static boolean isLoggedIn(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        try {
            boolean isLoggedIn = AccountUtils.isLoggedIn(SdkPreferences.getInstance(context));
            // The message text is chosen from the same flag that is returned, so the message and
            // the return value always agree.
            sender.send(MessageFactory.createMessage(4, context, (isLoggedIn) ?
                    R.string.user_logged : R.string.user_not_logged));
            return isLoggedIn;
        } catch (SDKNotInitializedException e) {
            sender.send(MessageFactory.createNotInitializedMessage(4));
            return false;
        }
    }

    /**
     * Permette di registrare un utente sul sistema
     *
     * @param userName --> Nome utente
     * @param email    --> Indirizzo email
     * @param password --> Password scelta in chiaro
     * @param handler  --> Handler su cui verranno ricevuti i messaggi relativi all'iscrizione
     */
    public static void registerUser(String userName, String email, String password, Handler handler) {
        // 0, 0 stands for an unknown position, as the six-argument overload documents.
        registerUser(userName, email, password, 0, 0, handler);
    }

    /**
     * Permette di registrare un utente sul sistema
     *
     * @param userName  --> Nome utente
     * @param email     --> Indirizzo email
     * @param password  --> Password scelta in chiaro
     * @param latitude  --> WGS84 Decimal, se non noto = 0.0
     * @param longitude --> WGS84 Decimal, se non noto = 0.0
     * @param handler   --> Handler su cui verranno ricevuti i messaggi relativi all'iscrizione
     */
    public static void registerUser(String userName, String email, String password, double latitude, double longitude, Handler handler) {
        AuthRequest authRequest = new AuthRequest(6, context, new MessageSender(handler));
        authRequest.setUserName(userName).setEmail(email).setPassword(password).setLatitude(latitude).setLongitude(longitude).register();
    }

    /**
     * Verifica che la password corrisponda a quella dell'utente loggato
     *
     * @param password la password da verificare
     * @return True se la password corrisponde
     */
    public static boolean verifyPassword(String password) {
        User user = APIProvider.getUserAccount();
        return user.getPassword().equals(HashUtils.hash(user.getEmail() + password));
    }

    /**
     * Verifica che la password corrisponda a quella dell'utente loggato
     *
     * @param password la password da verificare
     * @param handler  --> handler su cui vengono ricevuti i messaggi di ritorno
     * @return True se la password corrisponde
     */
    public static boolean verifyPassword(String password, Handler handler) {
        MessageSender sender = new MessageSender(handler);
        try {
            boolean passwordMatch = APIProvider.verifyPassword(password);
            sender.send(MessageFactory.createMessage(15, context, (passwordMatch) ?
                    R.string.user_pass_correct : R.string.user_pass_incorrect));
            return passwordMatch;
        } catch (SDKNotInitializedException | NoUserLoggedException e) {
            sender.send(MessageFactory.createErrorMessage(15, e));
            return false;
        }
    }

    /**
     * Avvia l'aggiornamento dei dati dell'SDK
     *
     * @param handler --> handler su cui vengono ricevuti i messaggi di ritorno
     * @return istanza dell'SDK
     */
    public static APIProvider update(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        // update does not initialize anything. It uses the context left by a previous init, and it
        // returns the current instance, which is null after close().
        sender.send(MessageFactory.createStatusMessage(3, context, R.string.sdk_initialized_and_preparing, 1));
        DataUpdateTask dataUpdate = new DataUpdateTask(3, context, sender);
        dataUpdate.start();
        return instance;
    }

    /**
     * Inizializza l'SDK e avvia il download degli aggiornamenti dal server
     *
     * @param handler --> handler su cui vengono ricevuti i messaggi di ritorno
     * @return istanza dell'SDK
     */
    public static APIProvider initAndUpdate(Context context, String resellerID, String resellerKey, Handler handler) {
        // Unlike init, this always builds a new instance and so replaces the static context.
        instance = new APIProvider(context);
        MessageSender sender = new MessageSender(handler);
        Message message = null;

        try {
            // The settings are initialized before the device check, in the same order as in init.
            SdkSettings.init(context, resellerID, resellerKey);
            DeviceInitializer.verifyDeviceId(context);
            message = MessageFactory.createStatusMessage(1, APIProvider.context, R.string.sdk_initialized_and_preparing, 1);
            sender.send(message);
            DataUpdateTask dataUpdate = new DataUpdateTask(1, context, sender);
            dataUpdate.start();
        } catch (SDKNotInitializedException e) {
            APIProvider.close();
            message = MessageFactory.createErrorMessage(1, e);
            sender.send(message);
        } catch (IncorrectDeviceIDException e) {
            try {
                // On a device ID mismatch the DeviceID rows are deleted and the user is logged out
                // before close(). Both steps need the static context, which close() clears.
                TicketDatabase.getInstance(context).deleteAllRows("DeviceID");
            } catch (SDKNotInitializedException e1) {
                // If the deletion fails, the error is only printed and the rest of the cleanup
                // still runs.
                e1.printStackTrace();
            }
            // The null handler makes MessageSender drop logout messages, so only the error below
            // reaches the caller.
            APIProvider.logOut(null);
            APIProvider.close();
            message = MessageFactory.createErrorMessage(1, e);
            sender.send(message);
        }
        // After a failure close() has set instance to null, so the caller gets null.
        return instance;
    }

    /**
     * Inizializza l'SDK
     *
     * @return istanza dell'SDK
     * @throws IncorrectDeviceIDException     se il controllo di compatibilita' fra gli ID device fornisce esito negativo
     * @throws NoFlashPassAnimationsException se non ci sono animazioni FlashPass per oggi
     * @throws SDKNotInitializedException     se l'inizializzazione non e' riuscita
     */
    public static APIProvider init(Context context, String resellerID, String resellerKey) throws SDKNotInitializedException, NoFlashPassAnimationsException, IncorrectDeviceIDException {
        // An existing instance is reused, so the constructor does not run again and the static
        // context stays the one from the first init.
        if (instance == null) {
            instance = new APIProvider(context);
        }
        try {
            SdkSettings.init(context, resellerID, resellerKey);
            // Verifica il device ID del dispositivo
            DeviceInitializer.verifyDeviceId(context);
            // Initialization also fails when there is no FlashPass animation for today. In that
            // case the SDK is closed and the exception rethrown.
            getFlashPassForToday();
        } catch (SDKNotInitializedException e) {
            APIProvider.close();
            throw e;
        } catch (NoFlashPassAnimationsException e) {
            APIProvider.close();
            throw e;
        } catch (IncorrectDeviceIDException e) {
            // The same cleanup order as in initAndUpdate: rows and logout first, then close().
            // Here an exception from the deletion is not caught.
            TicketDatabase.getInstance(context).deleteAllRows("DeviceID");
            APIProvider.logOut(null);
            APIProvider.close();
            throw e;
        }
        return instance;
    }

    /**
     * Inizializza l'SDK
     *
     * @param handler --> handler su cui vengono ricevuti i messaggi di ritorno
     * @return istanza dell'SDK, null in caso di errore
     */
    public static APIProvider init(Context context, String resellerID, String resellerKey, Handler handler) {
        MessageSender sender = new MessageSender(handler);
        try {
            // On failure the inner init has already called close(). Calling it again only sets the
            // fields to null a second time, and null is returned.
            init(context, resellerID, resellerKey);
            sender.send(MessageFactory.createMessage(0, APIProvider.context, R.string.sdk_initialized));
        } catch (SDKNotInitializedException | NoFlashPassAnimationsException | IncorrectDeviceIDException e) {
            sender.send(MessageFactory.createErrorMessage(0, e));
            close();
        }
        return instance;
    }

    /**
     * Rilascia le risorse dell'SDK
     *
     * @param con      --> Il context attuale dell'applicazione
     * @param reportTo --> Su quale handler verra' rilasciato un messaggio
     */
    public static void close(Context con, Handler reportTo) {
        // close() runs first, so the message is built with the given con because the static
        // context is already null.
        APIProvider.close();
        (new MessageSender(reportTo)).send(MessageFactory.createMessage(2, con, R.string.sdk_closed));
    }

    /**
     * Rilascia le risorse dell'SDK
     */
    public static void close() {
        // After this, getContext() throws SDKNotInitializedException and methods that use context
        // directly receive null.
        instance = null;
        context = null;
    }

    public static boolean doesInstanceExist() {
        // True only between a successful init or initAndUpdate and the next close().
        return instance != null;
    }

    /**
     * Aggiorna il fattore di correzione dell'orario rispetto al server
     *
     * @param handler --> handler su cui vengono ricevuti i messaggi di ritorno
     */
    public static void updateCorrectionFactor(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        try {
            // The time correction sends its own messages under code 33. Only exceptions from
            // construction are reported here.
            ServerTimeSync serverTimeSync = new ServerTimeSync(33, context, sender);
            serverTimeSync.startCorrection();
        } catch (SDKNotInitializedException e) {
            sender.send(MessageFactory.createErrorMessage(33, e));
        }
    }

    /**
     * Ottiene dal server l'attuale data
     *
     * @param handler --> handler su cui vengono ricevuti i messaggi di ritorno
     */
    public static void getServerTime(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        try {
            ServerTimeSync serverTimeSync = new ServerTimeSync(32, context, sender);
            serverTimeSync.fetchServerTime();
        } catch (SDKNotInitializedException | NoUserLoggedException e) {
            sender.send(MessageFactory.createErrorMessage(32, e));
        }
    }

    /**
     * Ottiene l'animazione FlashPass valida per oggi
     *
     * @return L'istanza dell'animation per la generazione della grafica
     * @throws SDKNotInitializedException      Se viene chiamata prima di init
     * @throws NoFlashPassAnimationsException Se non esiste nessuna animazione per oggi
     */
    public static FlashPassAnimation getFlashPassForToday() throws SDKNotInitializedException, NoFlashPassAnimationsException {
        // Going through getContext() turns a missing init into SDKNotInitializedException instead
        // of passing null to the database.
        return FlashPassProvider.getFlashPassForToday(TicketDatabase.getInstance(APIProvider.getContext()));
    }

    /**
     * Ottiene la FlashPass valida per oggi
     *
     * @param handler --> Su qual handler verranno ricevuti i messaggi
     * @return L'istanza dell'animation per la generazione della grafica
     */
    public static FlashPassAnimation getFlashPassForToday(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        FlashPassAnimation anim = null;
        try {
            anim = APIProvider.getFlashPassForToday();
            // The success text is the shape name and the colour name separated by a space.
            sender.send(MessageFactory.createSuccessMessage(18,
                    anim.getShapeName(context) + " " + anim.getColorName(context)));
        } catch (SDKNotInitializedException | NoFlashPassAnimationsException e) {
            sender.send(MessageFactory.createErrorMessage(18, e));
        }
        return anim;
    }

    /**
     * Rimuove i biglietti scaduti
     *
     * @return Il numero di ticket eliminati
     * @throws SDKNotInitializedException Se chiamata prima di init
     * @throws AccountDeferredException   Se l'account e' differito
     * @throws NoStoredTicketsException  Se non ci sono biglietti memorizzati
     */
    public static int deleteAllExpiredTickets() throws SDKNotInitializedException, NoStoredTicketsException, AccountDeferredException {
        return TicketManager.countExpiredTickets(TicketDatabase.getInstance(context));
    }

    /**
     * Rimuove i biglietti scaduti
     *
     * @param reportTo --> Su quale handler verra' rilasciato un messaggio
     * @return Il numero di ticket eliminati
     */
    public static int deleteAllExpiredTickets(Handler reportTo) {
        MessageSender sender = new MessageSender(reportTo);
        int numberOfDeletedTickets = 0;
        try {
            // The success text uses the returned number, for example "3 tickets removed". On error
            // 0 is returned.
            numberOfDeletedTickets = deleteAllExpiredTickets();
            sender.send(MessageFactory.createSuccessMessage(25, numberOfDeletedTickets + " tickets removed"));
        } catch (SDKNotInitializedException | NoStoredTicketsException | AccountDeferredException | NoUserLoggedException e) {
            sender.send(MessageFactory.createErrorMessage(25, e));
        }
        return numberOfDeletedTickets;
    }

    /**
     * Attiva il biglietto con l'ID indicato; se c'e' connessione invia poi i biglietti attivati al server
     *
     * @param ticketID  --> Identificativo del biglietto che si vuole attivare
     * @param latitude  --> Latitudine in WGS84
     * @param longitude --> Longitudine in WGS84
     * @param handler   --> Su quale handler verra' rilasciato un messaggio di ritorno
     * @return Il biglietto attivato, null in caso di errore
     */
    public static PurchasedTicket activateTicketWithId(long ticketID, double latitude, double longitude, Handler handler) {
        MessageSender sender = new MessageSender(handler);
        Message message;
        PurchasedTicket ticket = null;
        try {
            // The ticket is activated in the local database first. The server upload happens only
            // when a connection is available.
            ticket = TicketManager.activateTicket(TicketDatabase.getInstance(context), ticketID, latitude, longitude);
            if (ConnectionChecker.isOnline(context)) {
                // When online, this is only a progress message, for example "42: <state>". The
                // final outcome comes from uploadActivatedTickets, which reports under code 24 on
                // the same handler.
                message = MessageFactory.createProgressMessage(23, ticketID + ": " + ticket.getTicketState());
                sender.send(message);
                // The original handler is passed, not the sender, so the upload builds its own
                // MessageSender on it.
                APIProvider.uploadActivatedTickets(handler);
            } else {
                message = MessageFactory.createSuccessMessage(23, ticketID + ": " + ticket.getTicketState());
                sender.send(message);
            }
        } catch (SDKNotInitializedException | NoStoredTicketsException | OfflineActivationDisabledException | TicketCanNotBeActivatedException |
                TicketNotFoundException | AccountDeferredException | NoUserLoggedException e) {
            message = MessageFactory.createErrorMessage(23, e);
            sender.send(message);
        }
        return ticket;
    }

    /**
     * Attiva il biglietto con l'ID indicato, senza posizione
     *
     * @param ticketID --> Identificativo unico del biglietto che si vuole attivare
     * @param handler  --> Su quale handler verra' rilasciato un messaggio di ritorno
     * @return Il biglietto attivato
     */
    public static PurchasedTicket activateTicketWithId(long ticketID, Handler handler) {
        // 0.0, 0.0 stands for no position.
        return APIProvider.activateTicketWithId(ticketID, 0.0, 0.0, handler);
    }

    /**
     * Ottiene la lista dei biglietti memorizzati
     *
     * @return Lista dei biglietti memorizzati
     * @throws AccountDeferredException   Se l'account e' differito
     * @throws NoStoredTicketsException  Se non ci sono biglietti memorizzati
     * @throws SDKNotInitializedException Se chiamata prima di init
     */
    public static List<PurchasedTicket> getStoredPurchasedTickets() throws AccountDeferredException, NoStoredTicketsException, SDKNotInitializedException {
        return TicketManager.loadPurchasedTickets(TicketDatabase.getInstance(context));
    }

    /**
     * Ottiene la lista dei biglietti memorizzati
     *
     * @param handler --> Su quale handler verra' rilasciato un messaggio di ritorno
     * @return Lista dei biglietti memorizzati
     */
    public static List<PurchasedTicket> getStoredPurchasedTickets(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        List<PurchasedTicket> list = null;
        try {
            list = getStoredPurchasedTickets();
            // For example "returned 5 tickets". On error the method returns null, not an empty
            // list.
            sender.send(MessageFactory.createSuccessMessage(20, "returned " + list.size() + " tickets"));
        } catch (SDKNotInitializedException | NoUserLoggedException | NoStoredTicketsException | AccountDeferredException e) {
            sender.send(MessageFactory.createErrorMessage(20, e));
        }
        return list;
    }

    /**
     * Ottiene la lista dei biglietti memorizzati con il dato stato
     *
     * @param ticketState --> Stato del biglietto
     * @return Lista dei biglietti con lo stato selezionato
     * @throws SDKNotInitializedException Se deve essere chiamato init
     * @throws AccountDeferredException   Se l'account e' differito
     * @throws NoStoredTicketsException  Se non ci sono biglietti memorizzati
     */
    public static List<PurchasedTicket> getStoredPurchasedTicketsWithState(PurchasedTicket.TicketStateEnum ticketState) throws SDKNotInitializedException, NoStoredTicketsException, AccountDeferredException {
        // The database query takes the numeric state id of the enum, not the enum itself.
        return TicketManager.loadPurchasedTicketsByState(TicketDatabase.getInstance(context), ticketState.getStateId());
    }

    /**
     * Ottiene la lista dei biglietti memorizzati con il dato stato
     *
     * @param stateID  --> Stato del biglietto
     * @param handler  --> Su quale handler verra' rilasciato un messaggio di ritorno
     * @return Se presenti l'elenco dei biglietti con lo stato richiesto
     */
    public static List<PurchasedTicket> getStoredPurchasedTicketsWithState(PurchasedTicket.TicketStateEnum stateID, Handler handler) {
        MessageSender sender = new MessageSender(handler);
        List<PurchasedTicket> list = null;
        try {
            list = APIProvider.getStoredPurchasedTicketsWithState(stateID);
            // On error null is returned, so callers must check for it before using the list.
            sender.send(MessageFactory.createSuccessMessage(21, "returned " + list.size() + " tickets"));
        } catch (SDKNotInitializedException | NoStoredTicketsException | AccountDeferredException | NoUserLoggedException e) {
            sender.send(MessageFactory.createErrorMessage(21, e));
        }
        return list;
    }

    /**
     * Ottiene direttamente il PurchasedTicket di interesse
     *
     * @param ticketID --> ID del biglietto che si sta cercando
     * @return Il biglietto richiesto
     * @throws SDKNotInitializedException Se deve essere chiamato init
     * @throws AccountDeferredException   Se l'account e' differito
     * @throws NoStoredTicketsException  Se non ci sono biglietti memorizzati
     * @throws TicketNotFoundException    Se non e' stato trovato il biglietto con quel ticketID
     */
    public static PurchasedTicket getTicketWithId(long ticketID) throws SDKNotInitializedException, NoStoredTicketsException, TicketNotFoundException, AccountDeferredException {
        return TicketManager.loadPurchasedTicket(TicketDatabase.getInstance(context), ticketID);
    }

    /**
     * Ottiene direttamente il PurchasedTicket di interesse
     *
     * @param ticketID --> ID del biglietto che si sta cercando
     * @param handler  --> Su quale handler verra' rilasciato un messaggio di ritorno
     * @return Il biglietto richiesto
     */
    public static PurchasedTicket getTicketWithId(long ticketID, Handler handler) {
        MessageSender sender = new MessageSender(handler);
        PurchasedTicket t = null;
        try {
            t = APIProvider.getTicketWithId(ticketID);
            // The success text is the state, then the concession name and ticket type name, for
            // example "<state>, <concession> <type>".
            sender.send(MessageFactory.createSuccessMessage(22, t.getTicketState() + ", " + t.getConcessionName() + " " + t.getTicketTypeName()));
        } catch (SDKNotInitializedException | NoStoredTicketsException | TicketNotFoundException | AccountDeferredException | NoUserLoggedException e) {
            sender.send(MessageFactory.createErrorMessage(22, e));
        }
        return t;
    }

    /**
     * Aggiorna lo stato dei biglietti memorizzati
     *
     * @throws SDKNotInitializedException Se non viene chiamato init
     * @throws AccountDeferredException   Se l'account e' differito
     * @throws NoStoredTicketsException  Se non ci sono biglietti memorizzati
     */
    public static void updateTicketStates() throws SDKNotInitializedException, NoStoredTicketsException, AccountDeferredException {
        TicketManager.verifyPurchasedTickets(TicketDatabase.getInstance(context));
    }

    /**
     * Aggiorna lo stato dei biglietti memorizzati
     *
     * @param handler --> Su cui ricevere i messaggi
     */
    public static void updateTicketStates(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        Message message;
        try {
            // This calls TicketManager directly instead of updateTicketStates(), so only the
            // exceptions listed here become messages with code 26.
            TicketManager.verifyPurchasedTickets(TicketDatabase.getInstance(context));
            sender.send(MessageFactory.createMessage(26, context, R.string.ticket_states_updated));
        } catch (SDKNotInitializedException | NoStoredTicketsException | AccountDeferredException | NoUserLoggedException e) {
            message = MessageFactory.createErrorMessage(26, e);
            sender.send(message);
        }
    }

    /**
     * Scarica dal server i biglietti acquistati
     *
     * @param handler --> Su quale handler verra' rilasciato un messaggio di ritorno
     */
    public static void downloadPurchasedTickets(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        try {
            TicketSyncService ts = new TicketSyncService(19, context, sender);
            // The download is tied to the logged user id. With no user, error code 19 is sent and
            // no request starts.
            ts.setUserId(APIProvider.getUserAccount().getId())
                    .downloadPurchasedTickets();
        } catch (IncorrectPasswordException | SDKNotInitializedException | NoUserLoggedException e) {
            sender.send(MessageFactory.createErrorMessage(19, e));
        }
    }

    /**
     * Invia al server i biglietti attivati
     *
     * @param handler --> Su quale handler verra' rilasciato un messaggio di ritorno
     */
    public static void uploadActivatedTickets(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        try {
            TicketSyncService ts = new TicketSyncService(24, context, sender);
            // The user is read before the upload is configured, so a missing user ends the
            // operation with error code 24.
            User user = APIProvider.getUserAccount();
            ts.setUserId(user.getId())
                    .uploadActivatedTickets();
        } catch (IncorrectPasswordException | SDKNotInitializedException | NoUserLoggedException e) {
            sender.send(MessageFactory.createErrorMessage(24, e));
        }
    }

    /**
     * Converte l'ID dello stato in uno stato
     *
     * @param ticketStateId --> Valore numerico dell'identificativo dello stato del biglietto
     * @return L'ENUM dello stato del biglietto a partire dal valore numerico memorizzato
     */
    public static PurchasedTicket.TicketStateEnum getTicketStateByID(int ticketStateId) {
        return TicketHelper.getTicketStateById(ticketStateId);
    }

    /**
     * Richiede il token del biglietto
     *
     * @param handler --> Su cui ricevere il messaggio di ritorno
     */
    public static void getTicketToken(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        try {
            TicketPurchaseRequest ticketPurchaseRequest = new TicketPurchaseRequest(29, context, sender);
            ticketPurchaseRequest
                    .setUserId(getUserAccount().getId())
                    .setUserToken(PurchaseDataStore.getGuid(context))
                    .requestTicket();
        } catch (IncorrectPasswordException | SDKNotInitializedException | NoUserLoggedException | PurchaseProcessException e) {
            sender.send(MessageFactory.createErrorMessage(29, e));
        }
    }

    /**
     * Imposta i dati fiscali dell'utente
     *
     * @param address    --> Intestazione
     * @param city       --> Citta di riferimento
     * @param country    --> Paese di riferimento
     * @param email      --> Indirizzo email valido
     * @param fiscalCode --> Codice fiscale
     * @param phone      --> Numero di telefono
     * @param postcode   --> Codice di avviamento postale (CAP) o Zipcode
     * @param handler    --> Su cui ricevere l'esito
     */
    public static void setFiscalInformationForUser(String address, String city, String country, String email,
                                                   String fiscalCode, String phone, String postcode, Handler handler) {
        MessageSender sender = new MessageSender(handler);
        try {
            FiscalInfoRequest request = new FiscalInfoRequest(30, context, sender);
            request
                    .setUserId(getUserAccount().getId())
                    .setPassword(getUserAccount().getPassword())
                    .setAddress(address)
                    .setCity(city)
                    .setCountry(country)
                    .setEmail(email)
                    .setFiscalCode(fiscalCode)
                    .setPhone(phone)
                    .setPostcode(postcode)
                    .sendFiscalInformation();
        } catch (InvalidParametersException | SDKNotInitializedException | NoUserLoggedException e) {
            sender.send(MessageFactory.createErrorMessage(30, e));
        }
    }

    /**
     * Ottiene i dati fiscali registrati dall'utente
     *
     * @param handler --> Su cui ricevere l'esito
     */
    public static void getFiscalInformationForUser(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        try {
            FiscalInfoRequest request = new FiscalInfoRequest(31, context, sender);
            request
                    .setUserId(getUserAccount().getId())
                    .setPassword(getUserAccount().getPassword())
                    .requestFiscalInformation();
        } catch (InvalidParametersException | SDKNotInitializedException | NoUserLoggedException e) {
            sender.send(MessageFactory.createErrorMessage(31, e));
        }
    }

    /**
     * Ottiene la durata di validita' dell'istanza di un biglietto
     *
     * @return La durata in secondi
     * @throws SDKNotInitializedException Se chiamata prima di init
     */
    public static int getTicketInstanceValidityTimeInSeconds() throws SDKNotInitializedException {
        // The value is in seconds, and getContext() makes a missing init fail explicitly.
        return SdkSettings.getTicketInstanceValidityTime(APIProvider.getContext());
    }

    /**
     * Uses the context passed in, not the static one, so it works even before init.
     */
    public static String getLibraryVersion(Context context) {
        return context.getResources().getString(R.string.library_version);
    }

    public static String getResellerID() {
        // Reads through the static context, which is null before init or after close().
        return SdkSettings.getResellerId(context);
    }

    public static String getResellerKey() {
        // Reads through the static context, which is null before init or after close().
        return SdkSettings.getResellerKey(context);
    }

    /**
     * The constant names are sent as text in the purchase URL, so renaming them changes the
     * language value.
     */
    public enum Language {
        ENG,
        ITA
    }

}
