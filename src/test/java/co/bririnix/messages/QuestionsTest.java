/*
 * Exercises the question picker opened for a match: the FAVOURITES, POPULAR and NEW group pages,
 * search with paging, each question's favourite and report controls, and the form for creating
 * questions. Rows count as on screen only if they are QuestionRowItemExtra views whose text is "Q:
 * " plus the question and that are at least partly visible. That way only the page scrolled into
 * view is searched, and page() draws frames until the pager has scrolled. Questions sent are read
 * back in order from a Peer. Favourites, reports and deletions are checked as request lines in the
 * backend log.
 */
package co.bririnix.messages;

import static co.bririnix.messages.Ui.choose;
import static co.bririnix.messages.Ui.row;
import static co.bririnix.messages.Ui.screen;
import static co.bririnix.messages.Ui.tab;
import static co.bririnix.messages.Ui.tap;
import static co.bririnix.messages.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.activities.MainActivity;
import co.bririnix.gui.row.QuestionRowItemExtra;

/** Picking questions for a match (group pages and search), favourites, reports, and questions of one's own. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

    @Test
    public void groupPagesSelectUpToThreeFavouriteReportAndSend() throws Exception {
        Host host = Host.start();
        MainActivity main = (MainActivity) host.signIn("fb-token-alice", "1001");
        Peer ben = Peer.connect(host, "p2", "Ben");
        tab(host, main, 2);
        // Opening Ben from the mutual likes goes straight to the question picker with its group
        // tabs.
        row(host, main.findViewById(R.id.mutual_like_list), "Ben");
        assertTrue(screen(host).containsAll(List.of("FAVOURITES", "POPULAR", "NEW")));

        page(host, main, "POPULAR");
        tap(host, question(main, "What is your ideal weekend?").iv);
        tap(host, question(main, "Coffee or tea?").iv);
        page(host, main, "NEW");
        tap(host, question(main, "Beach or mountains?").iv);
        tap(host, question(main, "Do you like to cook?").iv);
        assertEquals("You can choose up to 3 questions.", ShadowToast.getTextOfLatestToast());
        // The fourth pick is refused with a toast, and its row stays unselected.
        assertFalse(question(main, "Do you like to cook?").iv.isSelected());

        // The expanded row lists its answers numbered from 1.
        expand(host, question(main, "Do you like to cook?"));
        assertTrue(screen(host).containsAll(List.of("1: Yes", "2: No")));
        tap(host, question(main, "Do you like to cook?").favor);
        assertTrue(Host.backend().requests().contains("POST question/favourite/p1/q4"));
        page(host, main, "FAVOURITES");
        tap(host, question(main, "Coffee or tea?").favor);
        assertTrue(Host.backend().requests().contains("POST question/unFavourite/p1/q2"));
        // The FAVOURITES page follows both changes: q4 is added and q2 is gone.
        assertTrue(onScreen(main, "Do you like to cook?"));
        assertFalse(onScreen(main, "Coffee or tea?"));

        // The app goes to the background (its state is parcelled) and comes back.
        Bundle state = new Bundle();
        // The top activity controller on the host stack is paused, stopped and asked to save its
        // state.
        host.stack.get(host.stack.size() - 1).pause().stop().saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle to a Parcel throws if any saved value cannot be parcelled.
        state.writeToParcel(parcel, 0);
        parcel.recycle();
        host.stack.get(host.stack.size() - 1).restart().resume();
        host.settle();

        page(host, main, "POPULAR");
        tap(host, question(main, "What is your ideal weekend?").report);
        choose(host, main, "Report question");
        tap(host, main.findViewById(R.id.baseTextBtn));
        assertTrue(Host.backend().requests().contains("POST questionReport/reportQuestion/p1/q1"));
        assertTrue(screen(host).contains("Thank you, our team will review this question."));
        tap(host, text(main, "Got it"));

        // After the background round trip and the report, the three picks are still held, so the
        // send button is shown.
        assertTrue(main.findViewById(R.id.baseTextBtn).isShown());
        tap(host, main.findViewById(R.id.baseTextBtn));
        host.pass(500);
        // The three questions arrive in the order they were picked.
        assertEquals("What is your ideal weekend?", ben.next("chat:messageWithQuestion").getString(3));
        assertEquals("Coffee or tea?", ben.next("chat:messageWithQuestion").getString(3));
        assertEquals("Beach or mountains?", ben.next("chat:messageWithQuestion").getString(3));
        row(host, main.findViewById(R.id.qa_conversation_list), "Ben");
        assertTrue(screen(host).containsAll(List.of("Q: Beach or mountains?", "Q: Coffee or tea?", "Q: What is your ideal weekend?")));
    }

    @Test
    public void searchResultsPageExpandSelectFavouriteReportAndSend() throws Exception {
        Host host = Host.start();
        MainActivity main = (MainActivity) host.signIn("fb-token-alice", "1001");
        Peer ben = Peer.connect(host, "p2", "Ben");
        tab(host, main, 2);
        row(host, main.findViewById(R.id.qa_conversation_list), "Ben");
        tap(host, main.findViewById(R.id.ask_question_tv));
        EditText search = main.findViewById(R.id.search_edit);
        search.setText("or");
        // The search runs on the keyboard's search action, not on each change of text.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        assertTrue(screen(host).toString(), screen(host).contains("Search results"));
        assertTrue(screen(host).contains("Q: Coffee or tea?"));
        // The first page of results for "or" holds "Coffee or tea?" but not "Beach or mountains?",
        // which comes on page 2.
        assertFalse(screen(host).contains("Q: Beach or mountains?"));

        Ui.drag(main.findViewById(R.id.question_listview), 300, 400, 300, 20);
        // The fling needs time to reach the end of the list before page 2 is requested.
        host.pass(1000);
        host.until("page 2", () -> screen(host).contains("Q: Beach or mountains?"));
        expand(host, question(main, "Beach or mountains?"));
        assertTrue(screen(host).containsAll(List.of("1: Beach", "2: Mountains")));
        tap(host, question(main, "Beach or mountains?").favor);
        assertTrue(Host.backend().requests().contains("POST question/favourite/p1/q3"));

        tap(host, question(main, "Coffee or tea?").report);
        choose(host, main, "Report question");
        // Choosing to report opens the reason screen; going back leaves it without sending a
        // report.
        assertTrue(screen(host).contains("Why are you reporting this question?"));
        main.onBackPressed();
        host.settle();

        tap(host, question(main, "Beach or mountains?").iv);
        tap(host, main.findViewById(R.id.baseTextBtn));
        host.pass(500);
        JSONArray sent = ben.next("chat:messageWithQuestion");
        // Position 6 carries the id of the picked question, q3.
        assertEquals("Beach or mountains? q3", sent.getString(3) + " " + sent.getString(6));
        assertTrue(screen(host).contains("Q: Beach or mountains?"));
    }

    @Test
    public void createdQuestionsAreCheckedLimitedToThreeAndCanBeDeleted() throws Exception {
        Host host = Host.start();
        MainActivity main = (MainActivity) host.signIn("fb-token-alice", "1001");
        tab(host, main, 2);
        row(host, main.findViewById(R.id.mutual_like_list), "Ben");

        create(host, main, "Cats or dogs?", "Cats", "");
        // A blank second answer is refused with a toast, and the form stays open.
        assertEquals("Please enter at least two answers.", ShadowToast.getTextOfLatestToast());
        // The same form is corrected and submitted again.
        answers(main).get(1).setText("Dogs");
        tap(host, main.findViewById(R.id.submit_question));
        assertTrue(screen(host).contains("Thanks! Your question was submitted."));
        tap(host, text(main, "OK"));
        page(host, main, "NEW");
        assertTrue(onScreen(main, "Cats or dogs?"));

        create(host, main, "Sea or hills?", "Sea", "Hills");
        tap(host, text(main, "OK"));
        create(host, main, "Early bird or night owl?", "Early bird", "Night owl");
        tap(host, text(main, "OK"));
        // The backend data holds the three created questions.
        assertEquals(3, Host.backend().data().getAsJsonArray("createdQuestions").size());
        tap(host, main.findViewById(R.id.fab));
        assertEquals("You have already created 3 questions.", ShadowToast.getTextOfLatestToast());
        // A fourth tap on the create button only toasts; the form is not opened.
        assertTrue(main.findViewById(R.id.create_question_edit) == null);

        page(host, main, "NEW");
        tap(host, question(main, "Cats or dogs?").report);
        choose(host, main, "Delete");
        // Created questions get ids beginning with "q-", so the delete request is matched by that
        // prefix.
        assertTrue(Host.backend().requests().stream().anyMatch(r -> r.startsWith("POST question/deleteQuestion/p1/q-")));
        assertEquals("Question deleted.", ShadowToast.getTextOfLatestToast());
        assertFalse(onScreen(main, "Cats or dogs?"));
    }

    /** From the question pages: the create button, then the form filled in and submitted. */
    private static void create(Host host, MainActivity main, String question, String answer1, String answer2) {
        tap(host, main.findViewById(R.id.fab));
        ((EditText) main.findViewById(R.id.create_question_edit)).setText(question);
        answers(main).get(0).setText(answer1);
        answers(main).get(1).setText(answer2);
        tap(host, main.findViewById(R.id.submit_question));
    }

    /** Taps a question's row in its list, which shows or hides its answers. */
    private static void expand(Host host, View row) {
        // The row's parent is taken as the list, which is told of an item click at the row's
        // position, as a tap would do.
        android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.settle();
    }

    /** Taps the tab of a question group and lets the pages scroll to it. */
    private static void page(Host host, MainActivity main, String group) {
        tap(host, text(main, group));
        // 40 frames of 16 ms give the pager time to scroll to the group's page.
        Ui.frames(host, main, 40);
    }

    private static List<EditText> answers(MainActivity main) {
        List<EditText> list = new java.util.ArrayList<>();
        // Every child of the answer layout is taken as an answer field, in order.
        android.view.ViewGroup layout = main.findViewById(R.id.create_answer_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            list.add((EditText) layout.getChildAt(i));
        }
        return list;
    }

    /** The row of this question on the page on screen. */
    static QuestionRowItemExtra question(MainActivity main, String description) {
        for (View v : Ui.shown(main)) {
            // getGlobalVisibleRect is false for rows of pages scrolled off screen, so only the
            // page in view is matched.
            if (v instanceof QuestionRowItemExtra && ((QuestionRowItemExtra) v).tv.getText().toString().equals("Q: " + description)
                    && v.getGlobalVisibleRect(new Rect())) {
                return (QuestionRowItemExtra) v;
            }
        }
        throw new AssertionError("no question \"" + description + "\" on screen");
    }

    private static boolean onScreen(MainActivity main, String description) {
        try {
            // question throws instead of returning null, so the failure is turned into false.
            return question(main, description) != null;
        } catch (AssertionError none) {
            return false;
        }
    }
}
