/*
 * Drives the sign-up, login, password-recovery and sign-out screens through their real views and
 * checks what a user would see: field errors, toasts, the next started activity, and what was
 * saved in preferences and the local database. Helpers type into fields by id and read errors
 * back, and network-bound flows wait on toasts or started activities through AppTestBase.waitFor
 * and follow. Server data comes from the server field, reset before each test, and some tests
 * change it mid-test, by removing users or adding a purchase, to steer the app's next request.
 */
package com.norbevia.mahboob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Each test starts from the seeded server state set up in AppTestBase, so accounts created here do
 * not carry over to other tests.
 */
public class AccountTest extends AppTestBase {

    /**
     * Sets the text directly, so no key events or input method are involved.
     */
    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Gives the text that setError put on the field, or null when the field passed its check.
     */
    static CharSequence error(android.app.Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    /**
     * Builds a fresh SignUp on each call, so errors from one call cannot leak into the next; it
     * fills all four fields, clicks submit and returns the screen for the caller to inspect.
     */
    static SignUp signUpForm(String email, String user, String pass, String pass2) {
        SignUp s = Robolectric.buildActivity(SignUp.class).setup().get();
        type(s, R.id.txtEmailonSignUp, email);
        type(s, R.id.txtUsername, user);
        type(s, R.id.txtPassword, pass);
        type(s, R.id.txtPassword2, pass2);
        s.findViewById(R.id.btnSubmit).performClick();
        return s;
    }

    @Test
    public void signUpShowsEachValidationErrorOnItsField() {
        // Each call breaks one rule and keeps the others valid, so the error must land on that
        // field alone; e.g. short has 5 characters against newreader1's 10, and abc 3 against
        // secret1's 7.
        assertEquals("برای بازیابی اطلاعات وجود ایمیل الزامی است", error(signUpForm("", "newreader1", "secret1", "secret1"), R.id.txtEmailonSignUp));
        assertEquals("ایمیل را کامل و درست وارد کنید", error(signUpForm("reader.example", "newreader1", "secret1", "secret1"), R.id.txtEmailonSignUp));
        assertEquals("شوخی نکن!", error(signUpForm("r@x.example", "", "secret1", "secret1"), R.id.txtUsername));
        assertEquals("حداقل 8 حرف", error(signUpForm("r@x.example", "short", "secret1", "secret1"), R.id.txtUsername));
        assertEquals("خالی!", error(signUpForm("r@x.example", "newreader1", "", "secret1"), R.id.txtPassword));
        assertEquals("حداقل 6 حرف", error(signUpForm("r@x.example", "newreader1", "abc", "abc"), R.id.txtPassword));
        assertEquals("خالی!", error(signUpForm("r@x.example", "newreader1", "secret1", ""), R.id.txtPassword2));
        assertEquals("کلمه عبور با تکرارش باید یکی باشه", error(signUpForm("r@x.example", "newreader1", "secret1", "secret2"), R.id.txtPassword2));
        // No case may start another screen, so a failed check stops before any request.
        assertNull(nextStarted());
    }

    @Test
    public void signUpWithTakenUsernameShowsTheServersError() {
        // mahboobuser is the seeded account, so the server answers with its taken-username error,
        // shown after the error prefix.
        signUpForm("other@x.example", "mahboobuser", "secret1", "secret1");
        waitFor("the error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("خطا : این نام کاربری قبلا ثبت شده است", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        server.data.remove("users"); // the server fails and closes the connection with no answer
        ShadowToast.reset();
        // With the users data removed the request fails, and the expected toast is the fixed
        // failure text after the error prefix.
        signUpForm("other@x.example", "newreader1", "secret1", "secret1");
        waitFor("the failure toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("خطا : عدم اتصال به اینترنت", ShadowToast.getTextOfLatestToast());
    }

    /** Logs in on the form, follows Splash's start to main and gives the dashboard's subjects. */
    static List<String> logInToDashboard(Login login, String user, String pass) {
        // Fills and submits the form, then opens each screen the app starts in turn, checking it
        // is Splash and then main.
        type(login, R.id.txtUsername, user);
        type(login, R.id.txtPassword, pass);
        login.findViewById(R.id.btnLogin).performClick();
        follow(Splash.class);
        main home = follow(main.class);
        // Cleared first so waitFor sees the list loaded after this login, not one left from an
        // earlier call in the same test.
        DashboardFragment.Subjects = null;
        ((ViewPager) home.findViewById(R.id.vpMain)).setCurrentItem(2);
        waitFor("the dashboard", () -> DashboardFragment.Subjects != null);
        return DashboardFragment.Subjects;
    }

    @Test
    public void signUpThenLogInWithTheNewAccount() {
        // A purchase for user id 1, the seeded account, recorded before the first login so its
        // dashboard lists this subject.
        recordPaid("2", "sound", "5000", "اخلاق");
        assertEquals(List.of("اخلاق"), logInToDashboard(Robolectric.buildActivity(Login.class).setup().get(), "mahboobuser", "secret12"));
        SignUp s = signUpForm("new@x.example", "newreader1", "secret1", "secret1");
        // On success SignUp starts Login and finishes itself, which the next lines check.
        Login login = follow(Login.class);
        assertTrue(s.isFinishing());
        waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("ثبت نام با موفقیت انجام شد، هم اکنون میتوانید وارد شوید", ShadowToast.getTextOfLatestToast());

        // Login cleared boughteditem and reset lastTime, so the new account sees none of the
        // earlier account's subject.
        assertEquals("no purchase of the earlier account", List.of(), logInToDashboard(login, "newreader1", "secret1"));
        assertEquals("newreader1", login.getSharedPreferences("UserData", 0).getString("username", ""));
        // the new account's purchase, with no change of the data version
        server.purchases.add(new String[]{"2", "103", "science", "1403-01-02", "20000", "فلسفه"});
        // The purchase row's first field is user id 2, the new account's id; logging in again
        // still fetches it because Login resets lastTime to 0.
        assertEquals(List.of("فلسفه"), logInToDashboard(Robolectric.buildActivity(Login.class).setup().get(), "newreader1", "secret1"));
    }

    @Test
    public void logInChecksEmptyFieldsAndAWrongPasswordStays() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // With both fields empty only the username is flagged, as Login checks it first.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("شوخی نکن!", error(login, R.id.txtUsername));
        type(login, R.id.txtUsername, "mahboobuser");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("خالی!", error(login, R.id.txtPassword));

        // A wrong password reaches the server, which answers with an error text instead of a user
        // record.
        type(login, R.id.txtPassword, "wrong-pass");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("خطا : نام کاربری یا کلمه عبور اشتباه است", ShadowToast.getTextOfLatestToast());
        // A rejected login starts nothing, keeps the form open and saves no user id.
        assertNull(nextStarted());
        assertFalse(login.isFinishing());
        assertEquals("", login.getSharedPreferences("UserData", 0).getString("userId", ""));
    }

    @Test
    public void logInSavesTheUserAndOpensSplash() {
        // The seeded account's correct credentials.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.txtUsername, "mahboobuser");
        type(login, R.id.txtPassword, "secret12");
        login.findViewById(R.id.btnLogin).performClick();
        follow(Splash.class);
        assertTrue(login.isFinishing());
        SharedPreferences sp = login.getSharedPreferences("UserData", 0);
        assertEquals("1", sp.getString("userId", ""));
        assertEquals("mahboobuser", sp.getString("username", ""));
        // The row reads back as its columns joined with '#', in id, username, mode, phone, email
        // order.
        List<String> user = new SQLi_DBHelper(login).Select("select * from user where id = 1");
        assertEquals("1#mahboobuser#user#09120000000#user@mahboob.example", user.get(0));
    }

    @Test
    public void loginLinksOpenSignUpAndRecovery() {
        // Each link starts its screen without finishing Login.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.txtGoSignUp).performClick();
        assertEquals(SignUp.class.getName(), nextStarted().getComponent().getClassName());
        login.findViewById(R.id.txtGoRecovery).performClick();
        assertEquals(RecovertPassword.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Builds a fresh recovery screen, submits the given email and returns it for inspection.
     */
    static RecovertPassword recover(String email) {
        RecovertPassword r = Robolectric.buildActivity(RecovertPassword.class).setup().get();
        type(r, R.id.txtEmail, email);
        r.findViewById(R.id.btnRecovery).performClick();
        return r;
    }

    @Test
    public void recoverPasswordChecksTheEmail() {
        // Neither an empty nor an @-less address reaches the server, so no toast appears.
        assertEquals("شوخی نکن!", error(recover(""), R.id.txtEmail));
        assertEquals("ایمیل به درستی وارد نشده است", error(recover("user.example"), R.id.txtEmail));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recoverPasswordForAKnownEmailSendsAndCloses() {
        RecovertPassword r = recover("user@mahboob.example");
        waitFor("the sent toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("اطلاعات ورود به ایمیل شما ارسال شد", ShadowToast.getTextOfLatestToast());
        assertTrue(r.isFinishing());
    }

    @Test
    public void recoverPasswordForAnUnknownEmailSaysNotFound() {
        // An unknown email keeps the screen open after its toast.
        RecovertPassword r = recover("nobody@x.example");
        waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("کاربری با این ایمیل یافت نشد", ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());
    }

    @Test
    public void signOutFromTheDrawerClearsTheUserAndOpensLogin() {
        // saveUser sets up the logged-in state so the drawer header shows the username, and a
        // ShowBookSetting entry is added so that clearing it can be checked.
        saveUser();
        RuntimeEnvironment.getApplication().getSharedPreferences("ShowBookSetting", 0).edit().putString("fSize", "20").commit();
        // ListOfSounds is built with title and info extras.
        ListOfSounds l = Robolectric.buildActivity(ListOfSounds.class,
                new android.content.Intent().putExtra("title", "اخلاق").putExtra("info", "x")).setup().get();
        assertEquals("mahboobuser", ((TextView) ListOfSounds.navigationView.getHeaderView(0).findViewById(R.id.txtMenuHeadeUser)).getText().toString());
        // performIdentifierAction runs the drawer's exit item as a tap would.
        ListOfSounds.navigationView.getMenu().performIdentifierAction(R.id.nvMenuExit, 0);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(l.isFinishing());
        // Sign-out empties both preference files, the user data and the reading settings.
        assertTrue(l.getSharedPreferences("UserData", 0).getAll().isEmpty());
        assertTrue(l.getSharedPreferences("ShowBookSetting", 0).getAll().isEmpty());
    }
}
