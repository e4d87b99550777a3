/*
 * Exercises the parts-list and documents flows under Robolectric, against one TestBackend started
 * for the class, with device keys installed before each test. Screens are opened in one of two
 * ways: through the search screen in searchBom or searchDocs mode, whose started intent feeds the
 * next screen, or directly with the extras a screen reads, such as currentFragment and
 * documentsCriteriaKey. Small recursive helpers collect the texts a view tree shows, find a button
 * by its label and find the first nested ListView, so assertions can read loaded content without
 * knowing the layouts. Content that loads asynchronously is awaited with TestBackend.waitFor
 * before any assertion reads it.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.locator.ServiceLocator;
import app.productlist.PartsItemViewHolder;
import backend.TestBackend;
import com.es.CEdev.R;
import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.selveno.domain.models.partsList.PartsData;
import com.selveno.domain.models.partsList.PartsSearch;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import runner.DeviceKeyStore;
import ui.AppNavigator;

/** A model's parts list, opened from the parts-list search, and its switch to the model's documents. */
@RunWith(RobolectricTestRunner.class)
public class PartsListTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    @Before
    public void installKeys() throws Exception {
        // Only keys are set up here; no branch is saved for these tests.
        DeviceKeyStore.install();
    }

    /** The texts a view shows: its own, its children's, and a list's rows. */
    private static String texts(View view) {
        // Starts with the view's own text when it is a TextView, which includes buttons and edit
        // fields since they subclass it, followed by a newline. A ListView then adds each adapter
        // item's toString on its own line, and then every child is walked recursively. The same
        // text can therefore appear twice, once from an adapter item and once from a laid-out row.
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            for (int i = 0; i < ((ListView) view).getAdapter().getCount(); i++) {
                out.append(((ListView) view).getAdapter().getItem(i)).append('\n');
            }
        }
        // The instanceof test in the condition keeps the cast from being reached for a non-group
        // view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static Button button(View view, String text) {
        // Depth first, returns the first Button whose text equals the label exactly, with
        // contentEquals comparing against the CharSequence directly. Null comes back when no
        // button matches, and a caller that clicks the result then throws a NullPointerException.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The search screen in a mode, with the query sent as ENTER sends it. */
    private static SearchActivity search(String mode, String query) {
        // mode picks what is searched: searchBom opens a model's parts list and searchDocs lists
        // documents.
        Intent intent = ServiceLocator.get(AppNavigator.class).searchIntent(RuntimeEnvironment.getApplication())
                .putExtra("searchModeKey", mode);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText field = search.findViewById(R.id.search_query);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    @Test
    public void modelSearchOpensItsPartsListWhichSwitchesToItsDocuments() throws Exception {
        // A model search in searchBom mode starts the parts-list screen with the typed model
        // number as partsListCriteriaKey.
        SearchActivity search = search("searchBom", "NC-24AC636");
        Intent next = TestBackend.nextStarted(search);
        assertEquals("NC-24AC636", next.getStringExtra("partsListCriteriaKey"));

        SearchDetailFragmentActivity detail = Robolectric.buildActivity(SearchDetailFragmentActivity.class, next).setup().get();
        View body = detail.findViewById(R.id.frame_body);
        // Parts load asynchronously, so the wait is on one part row; the header check below relies
        // on the same load.
        assertTrue(TestBackend.waitFor(() -> texts(body).contains("RC455 - Run Capacitor 45/5 MFD (x1)")));
        // The trailing newline that texts adds after each TextView makes this match a view's whole
        // text, not only its start.
        assertTrue(texts(body).contains("Air conditioner, 3 ton NC-24AC636\n"));

        // Documents replaces the parts in the same frame body: the manual appears and the part
        // rows are gone.
        button(body, "Documents").performClick();
        assertTrue(TestBackend.waitFor(() -> texts(body).contains("Installation manual")));
        assertFalse(texts(body).contains("Compressor, 3 ton"));
    }

    /** In the parts-list results, pricing that arrives for a model's row shows as the row's price. */
    @Test
    public void aPartsPricingShowsAsItsRowsPrice() throws Exception {
        // Only criteria key, brand and description are set. The results screen receives this list
        // as the successfulSearchResults extra, so no search call is made.
        PartsData model = new PartsData();
        model.criteriaKey = "NC-24AC636";
        model.brandKey = "Northwind";
        model.modelDescription = "Air conditioner, 3 ton NC-24AC636";
        PartsSearch found = new PartsSearch();
        found.parts.add(model);
        Intent intent = ServiceLocator.get(AppNavigator.class).searchResultsIntent(RuntimeEnvironment.getApplication())
                .putExtra("successfulSearchResults", found)
                .putExtra("searchModeKey", "searchBom");
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        // findViewHolderForAdapterPosition returns null until the RecyclerView has laid out row 0,
        // so the wait covers both the screen and the first row.
        assertTrue(TestBackend.waitFor(() -> results.findViewById(R.id.resultsList) != null
                && ((RecyclerView) results.findViewById(R.id.resultsList)).findViewHolderForAdapterPosition(0) != null));
        PartsItemViewHolder row = (PartsItemViewHolder) ((RecyclerView) results.findViewById(R.id.resultsList)).findViewHolderForAdapterPosition(0);
        DataPricing pricing = new DataPricing();
        pricing.price = 1234.5f;
        // Pushes pricing into the row's subject as a pricing answer would arrive. The assertions
        // below read the row right after, with no wait, so the row must update on this call.
        row.holder.pricingSubject.onNext(pricing);
        TextView price = row.itemView.findViewById(R.id.productPrice);
        assertEquals(View.VISIBLE, price.getVisibility());
        // 1234.5 shows with a dollar sign, a thousands comma and two decimals.
        assertEquals("$1,234.50", price.getText().toString());
    }

    /** The list view inside a view. */
    private static ListView list(View view) {
        // Only descendants are tested, not the view passed in. The first ListView found depth
        // first is returned, or null when there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            ListView found = child instanceof ListView ? (ListView) child : list(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aModelsDocumentOpensInTheViewerWithItsPageCount() throws Exception {
        // Opens the documents page directly: currentFragment picks the documents fragment, and the
        // criteria key and description name the model whose documents load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchDetailFragmentActivity.class)
                .putExtra("currentFragment", "productDetailsDocs")
                .putExtra("documentsCriteriaKey", "NC-24AC636")
                .putExtra("documentsDescription", "Air conditioner, 3 ton NC-24AC636");
        SearchDetailFragmentActivity detail = Robolectric.buildActivity(SearchDetailFragmentActivity.class, intent).setup().get();
        View body = detail.findViewById(R.id.frame_body);
        assertTrue(TestBackend.waitFor(() -> texts(body).contains("Installation manual")));
        ListView documents = list(body);
        // Calls the list's item-click handling for position 0 with id 0, without a tap on a
        // laid-out row.
        documents.performItemClick(documents, 0, 0);
        Intent next = TestBackend.nextStarted(detail);
        assertEquals(DocumentViewingActivity.class.getName(), next.getComponent().getClassName());
        // The viewer's page title is the document's name.
        assertEquals("Installation manual", next.getStringExtra("documentViewPageTitle"));

        DocumentViewingActivity viewer = Robolectric.buildActivity(DocumentViewingActivity.class, next).setup().get();
        View page = viewer.findViewById(R.id.frame_body);
        // Waits for the page indicator 1 / 2, which shows once the document has loaded.
        assertTrue(TestBackend.waitFor(() -> texts(page).contains("1 / 2")));
    }

    @Test
    public void documentSearchListsAModelsDocumentsAndOneOpens() throws Exception {
        // In searchDocs mode each row lists a model's documents, followed by " - " and the model
        // number.
        SearchActivity search = search("searchDocs", "manual");
        ListView found = search.findViewById(R.id.search_list);
        assertTrue(TestBackend.waitFor(() -> texts(found).contains("Installation guide, User manual - TT511")));
        // The wait above proved a TT511 row exists, so this scan of adapter items by suffix ends
        // on it.
        int row = 0;
        while (!String.valueOf(found.getAdapter().getItem(row)).endsWith(" - TT511")) {
            row++;
        }
        // Position and id are both passed as the row index.
        found.performItemClick(found, row, row);
        Intent next = TestBackend.nextStarted(search);
        assertEquals("TT511", next.getStringExtra("documentsCriteriaKey"));

        SearchDetailFragmentActivity detail = Robolectric.buildActivity(SearchDetailFragmentActivity.class, next).setup().get();
        View body = detail.findViewById(R.id.frame_body);
        // The list is looked up again on each poll, because it may not exist until the documents
        // arrive.
        assertTrue(TestBackend.waitFor(() -> list(body) != null && texts(list(body)).contains("User manual")));
        // Row 1 is clicked, and the viewer title below confirms it is the user manual.
        list(body).performItemClick(list(body), 1, 1);
        Intent viewer = TestBackend.nextStarted(detail);
        assertEquals(DocumentViewingActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("User manual", viewer.getStringExtra("documentViewPageTitle"));
    }

    /** A product without a model number (criteria key) gets no parts-list request: its parts page says so. */
    @Test
    public void aProductWithoutAModelNumberIsRefusedItsPartsList() throws Exception {
        // Opens product 1006's details page directly, as a one-hit search would.
        Intent intent = ServiceLocator.get(AppNavigator.class).productDetailsIntent(RuntimeEnvironment.getApplication())
                .putExtra("productDetailsHeilerNum", "1006")
                .putExtra("currentFragment", "productDetails");
        ProductDetailsFragmentActivity details = Robolectric.buildActivity(ProductDetailsFragmentActivity.class, intent).setup().get();
        // Texts are read from the decor view, so the message is found anywhere in the activity's
        // window.
        View window = details.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> details.findViewById(R.id.document_layout) != null
                && details.findViewById(R.id.document_layout).getVisibility() == View.VISIBLE));
        // The document row opens the parts page, where the refusal message is expected.
        details.findViewById(R.id.document_layout).performClick();
        assertTrue(TestBackend.waitFor(() -> texts(window).contains("Parts could not be loaded. Please try again.")));
    }
}
