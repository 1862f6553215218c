/*
 * Calls each TOMIServices request against the server that startServer provides and checks the
 * Answer that call returns. The error flag marks a failure, and data holds either the parsed
 * entity or the message string the server sent. Each test first creates the accounts and clips it
 * needs. The last test points Constants.SERVER_URL at a closed port to see how a failed connection
 * is reported.
 */
package com.telratra.planalto_cesaredas.services;

import static com.telratra.planalto_cesaredas.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.TestSupport.Answer;
import com.telratra.planalto_cesaredas.services.entities.AgendaServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.CategoriesServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.DirectoryServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.MunicipioServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.ProfileEntity;
import com.telratra.planalto_cesaredas.services.entities.ResponseServiceEntity;
import com.telratra.planalto_cesaredas.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TOMIServicesTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = startServer();
    }

    @Test
    public void signUpWithPictureThenLogin() throws Exception {
        // An 8x8 bitmap is enough to send a profile picture with the sign-up.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Answer signUp = call(cb -> TOMIServices.Login.signUpRequest(activity, picture, "Zé", "ze@example.com", "secret1", cb));
        assertFalse(signUp.error);
        // A successful sign-up answers a string, not a user; the user entity comes only from the
        // login below.
        assertTrue(signUp.data instanceof String);

        ProfileEntity.UserEntity user = (ProfileEntity.UserEntity) call(cb -> TOMIServices.Login.loginRequest(activity, "ze@example.com", "secret1", cb)).data;
        assertEquals("Zé", user.name);
        assertFalse(user.apikey.isEmpty());
        // The image URL ends with "/image/" followed by the new user's id, so the picture is tied
        // to that account.
        assertTrue(user.profile_image.endsWith("/image/" + user.id));
    }

    @Test
    public void wrongPasswordAndTakenEmailAnswerTheServersMessage() throws Exception {
        signUpAndLogin(activity, "ana@example.com", "secret1");
        Answer wrong = call(cb -> TOMIServices.Login.loginRequest(activity, "ana@example.com", "nope", cb));
        assertTrue(wrong.error);
        assertEquals("Wrong e-mail or password.", wrong.data);
        // The picture is null here, so sign-up is also tried without an image; the server refuses
        // it only because the e-mail is taken.
        Answer taken = call(cb -> TOMIServices.Login.signUpRequest(activity, null, "Other", "ana@example.com", "secret2", cb));
        assertTrue(taken.error);
        assertEquals("This e-mail is already registered.", taken.data);
    }

    @Test
    public void socialLoginStartSignAndForceJoin() throws Exception {
        // An unknown social ID answers "start_sign", asking for a social sign-up first; after that
        // sign-up the same login call returns the user.
        assertEquals("start_sign", call(cb -> TOMIServices.Login.socialLoginRequest(activity, "fb1", "Rui", "rui@example.com", "facebook", "0", cb)).data);
        assertFalse(call(cb -> TOMIServices.Login.socialSignUpRequest(activity, "fb1", "facebook", null, "Rui", "rui@example.com", "secret1", cb)).error);
        Answer social = call(cb -> TOMIServices.Login.socialLoginRequest(activity, "fb1", "Rui", "rui@example.com", "facebook", "0", cb));
        assertEquals("rui@example.com", ((ProfileEntity.UserEntity) social.data).email);

        signUpAndLogin(activity, "ana@example.com", "secret1");
        // A social login whose e-mail belongs to an account with a password answers "force_join";
        // repeating it with "1" as the last argument joins them and returns that account.
        assertEquals("force_join", call(cb -> TOMIServices.Login.socialLoginRequest(activity, "fb2", "Ana", "ana@example.com", "facebook", "0", cb)).data);
        Answer joined = call(cb -> TOMIServices.Login.socialLoginRequest(activity, "fb2", "Ana", "ana@example.com", "facebook", "1", cb));
        assertEquals("ana@example.com", ((ProfileEntity.UserEntity) joined.data).email);
    }

    @Test
    public void forgotPassword() throws Exception {
        signUpAndLogin(activity, "ana@example.com", "secret1");
        assertFalse(call(cb -> TOMIServices.Login.forgotPasswordRequest(activity, "ana@example.com", cb)).error);
        // An unknown e-mail is an error, and its data is the server's message string, not an
        // entity.
        Answer unknown = call(cb -> TOMIServices.Login.forgotPasswordRequest(activity, "nobody@example.com", cb));
        assertTrue(unknown.error);
        assertTrue(unknown.data instanceof String);
    }

    @Test
    public void clipsProfileAndClippedPosts() throws Exception {
        signUpAndLogin(activity, "ana@example.com", "secret1");
        // The flags are wish then visited. Post 204 is clipped and then sent with both flags
        // false, so it drops out and only 101 and 203 remain.
        assertFalse(call(cb -> TOMIServices.Profile.clipRequest(activity, 101, "agenda", true, false, cb)).error);
        call(cb -> TOMIServices.Profile.clipRequest(activity, 203, "directory", false, true, cb));
        call(cb -> TOMIServices.Profile.clipRequest(activity, 204, "directory", true, true, cb));
        call(cb -> TOMIServices.Profile.clipRequest(activity, 204, "directory", false, false, cb));

        ProfileEntity.UserEntity me = (ProfileEntity.UserEntity) call(cb -> TOMIServices.Profile.getProfileInformation(activity, cb)).data;
        // Clips come back in the order they were made, with flags as strings such as "1".
        assertEquals(2, me.clipped.length);
        assertEquals("101", me.clipped[0].resource_id);
        assertEquals("1", me.clipped[0].is_wish);
        assertEquals("1", me.clipped[1].is_visited);

        // Both IDs are fetched in one request and the answer splits them by kind into agendaList
        // and directoryList.
        ResponseServiceEntity posts = (ResponseServiceEntity) call(cb -> TOMIServices.Profile.getClippedPosts(activity, new int[]{101, 203}, cb)).data;
        assertEquals(101, posts.agendaList.get(0).postID);
        assertEquals(203, posts.directoryList.get(0).postID);
        assertEquals(2, posts.agendaList.size() + posts.directoryList.size());
    }

    @Test
    public void updateProfileNeedsTheCurrentPassword() throws Exception {
        signUpAndLogin(activity, "ana@example.com", "secret1");
        // A wrong current password is refused. With the right one the change succeeds, so
        // afterwards only the new password logs in.
        Answer wrong = call(cb -> TOMIServices.Profile.updateProfileRequest(activity, "Ana Maria", "bad", "newpass", cb));
        assertTrue(wrong.error);
        Answer updated = call(cb -> TOMIServices.Profile.updateProfileRequest(activity, "Ana Maria", "secret1", "newpass", cb));
        assertEquals("Ana Maria", ((ProfileEntity.UserEntity) updated.data).name);
        assertFalse(call(cb -> TOMIServices.Login.loginRequest(activity, "ana@example.com", "newpass", cb)).error);
        assertTrue(call(cb -> TOMIServices.Login.loginRequest(activity, "ana@example.com", "secret1", cb)).error);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void agendaNearMeAndCategories() throws Exception {
        // Every event returned must lie within 30 km of the point, and fewer than all 5 events
        // come back, so the distance filter dropped some.
        ArrayList<AgendaServiceEntity> near = (ArrayList<AgendaServiceEntity>) call(cb -> TOMIServices.Agenda.getAgendaNearMe(activity, 39.091, -9.258, cb)).data;
        assertFalse(near.isEmpty());
        for (AgendaServiceEntity event : near) {
            assertTrue(kmFrom(39.091, -9.258, event.coordinates.latitude, event.coordinates.longitude) <= 30);
        }
        assertTrue(near.size() < 5);
        // A point far from every event answers an empty list, not an error.
        assertTrue(((ArrayList<?>) call(cb -> TOMIServices.Agenda.getAgendaNearMe(activity, 38.72, -9.14, cb)).data).isEmpty());
        CategoriesServiceEntity categories = (CategoriesServiceEntity) call(TOMIServices.Agenda::getAgendaCategories).data;
        assertEquals(5, categories.data.categories.length);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void directoryNearMeByCategoriesAndCategories() throws Exception {
        // The slug "surf" matches one place and "onde-dormir" matches two near the same point.
        ArrayList<DirectoryServiceEntity> surf = (ArrayList<DirectoryServiceEntity>) call(cb -> TOMIServices.Directory.getDirectoryNearMeByCategory(activity, "surf", 39.3558, -9.3811, cb)).data;
        assertEquals(1, surf.size());
        assertEquals("Praia do Baleal", surf.get(0).title.content);
        ArrayList<DirectoryServiceEntity> stay = (ArrayList<DirectoryServiceEntity>) call(cb -> TOMIServices.Directory.getDirectoryNearMe(activity, new ArrayList<>(Arrays.asList("onde-dormir")), 39.3558, -9.3811, cb)).data;
        assertEquals(2, stay.size());
        CategoriesServiceEntity categories = (CategoriesServiceEntity) call(TOMIServices.Directory::getDirectoryCategories).data;
        assertEquals(4, categories.data.categories.length);
        // The first directory category carries icon e820 and 3 children, so subcategories arrive
        // nested in their parent.
        assertEquals("e820", categories.data.categories[0].categoryIcon);
        assertEquals(3, categories.data.categories[0].children.length);
    }

    @Test
    public void municipiosAndSearch() throws Exception {
        MunicipioServiceEntity municipios = (MunicipioServiceEntity) call(TOMIServices.Municipios::getMunicipios).data;
        assertEquals(4, municipios.data.categories.length);
        // Municipios arrive in the same categories array shape, with each name in
        // categoryName.content.
        assertEquals("Lourinhã", municipios.data.categories[1].categoryName.content);

        // Two category slugs and municipio 4 find one event, 104, and one place, 204. Empty lists
        // apply no filter and return all 13 posts.
        ResponseServiceEntity found = (ResponseServiceEntity) call(cb -> TOMIServices.Search.searchRequest(activity, new ArrayList<>(Arrays.asList("museus", "musica")), new ArrayList<>(Arrays.asList(4)), cb)).data;
        assertEquals(104, found.agendaList.get(0).postID);
        assertEquals(204, found.directoryList.get(0).postID);
        assertEquals(2, found.agendaList.size() + found.directoryList.size());
        ResponseServiceEntity all = (ResponseServiceEntity) call(cb -> TOMIServices.Search.searchRequest(activity, new ArrayList<String>(), new ArrayList<Integer>(), cb)).data;
        assertEquals(13, all.agendaList.size() + all.directoryList.size());
    }

    @Test
    public void unreachableServerAnswersAnError() throws Exception {
        // Port 1 refuses connections, and a server that cannot be reached is reported with the
        // same without_internet_connection text as a missing network.
        Constants.SERVER_URL = "http://localhost:1/";
        Answer answer = call(cb -> TOMIServices.Login.loginRequest(activity, "ana@example.com", "secret1", cb));
        assertTrue(answer.error);
        assertEquals(activity.getString(R.string.without_internet_connection), answer.data);
    }

    private static double kmFrom(double lat, double lng, double lat2, double lng2) {
        // distanceBetween writes the metres into the first element, and dividing by 1000 gives
        // kilometres; 12500 m becomes 12.5.
        float[] meters = new float[1];
        Location.distanceBetween(lat, lng, lat2, lng2, meters);
        return meters[0] / 1000;
    }
}
