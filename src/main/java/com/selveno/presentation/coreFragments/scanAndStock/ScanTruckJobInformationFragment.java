/*
 * Shows a form for creating or editing one pending job on a stock list: name, two counts, a date,
 * notes and an address with a static map preview. onCreate builds the shared pendingJob, either
 * from a parcelled job (an edit) or as a new one with the stock-list ids from the arguments.
 * onCreateView binds the views and fills them, by reverse geocoding the device, branch or stored
 * coordinates, or by a forward search on a stored address. Every edit is written straight into
 * pendingJob through the text observables. Save waits for any address search still running, then
 * creates or updates the job through the repository's subjects, and finally goes back or opens the
 * scan-and-stock screen.
 */
package com.selveno.presentation.coreFragments.scanAndStock;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.locator.ServiceLocator;

import com.es.CEdev.framework.BaseFragment;
import com.google.android.libraries.places.compat.Places;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.stockCardList.SupplierForConduit;
import com.selveno.presentation.activity.ScanAndStockFragmentActivity;

import api.ValidationListener;

import app.contractor.web.DialogHelper;
import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;
import app.contractor.web.LocationProvider;
import app.contractor.web.Utility;

import logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import analytics.Analytics;

import schedulers.MainScheduler;

import n3.ViewIds;
import n3.LayoutIds;
import n3.StringIds;

import callbacks.ActionCallback;
import nn.FuncCallback;

import qh.AddressFormatter;

import qi.PlacesAutoCompleteAdapter;

import rx.Observable;
import rx.Subscription;

import app.contractor.SearchController;
import app.contractor.InventoryStockRepository;
import app.contractor.EntitlementPopUpController;
import app.contractor.BranchRepository;

import w3.DatePickerBuilder;

import schedulers.IoScheduler;

import bindings.CheckedChangeObservable;

import bindings.TextChangeObservable;

public class ScanTruckJobInformationFragment extends BaseFragment {
    /**
     * Used as the log tag and also as the key this fragment passes to the host's
     * ValidationListener in onPause and onResume.
     */
    public static String TAG = ScanTruckJobInformationFragment.class.getSimpleName();
    /**
     * Read only when no parcelled job is passed; it defaults to 0, and a job id of 0 later sends
     * the save down the create path.
     */
    private Integer jobId;
    private String stockListName;
    private String stockListType;
    private LocationProvider locationService;
    private Location currentLocation;
    private Logger logger;
    private SearchController addressService;
    private InventoryStockRepository pendingJobService;
    /**
     * Replaced on each reverse geocode; it is assigned and subscribed only in
     * requestAddressFromLocation.
     */
    Observable<List<Address>> addressListObservable;
    /**
     * Fed by the location provider only between onResume and onPause; it keeps currentLocation up
     * to date for the next reverse geocode.
     */
    private rx.Subscription locationSubscription;
    /**
     * Both address subscriptions are replaced on every lookUpAddress call and dropped in onPause.
     */
    private rx.Subscription addressSuccessSubscription;
    private rx.Subscription addressErrorSubscription;
    /**
     * The create and update pairs are set just before each request and dropped after the first
     * result or in onDestroy.
     */
    private rx.Subscription createSuccessSubscription;
    private rx.Subscription createErrorSubscription;
    private rx.Subscription updateSuccessSubscription;
    private rx.Subscription updateErrorSubscription;
    /**
     * Decides whether a successful create hands the new id back through the repository subjects or
     * starts a fresh scan-and-stock activity.
     */
    private boolean fromNeedItems;
    private Integer stockListId;
    /**
     * The host activity, cast in onCreate, so a host that does not implement ValidationListener
     * fails there with a ClassCastException.
     */
    public ValidationListener hostListener;
    private View rootView;
    private Typeface typeface;
    private EditText nameEditText;
    private EditText firstCountEditText;
    private EditText secondCountEditText;
    private EditText notesEditText;
    /**
     * AutoCompleteTextView field to search address
     */
    private AutoCompleteTextView addressEditText;
    private EditText dateEditText;

    private ImageView firstCountMinusButton;
    private ImageView firstCountPlusButton;
    private ImageView secondCountMinusButton;
    private ImageView secondCountPlusButton;
    private ImageView mapImageView;

    private Button saveButton;
    /**
     * Not read here except to pass it unchanged to the activity started after a successful create.
     */
    private ArrayList<SupplierForConduit> supplierBranchInfo;
    /**
     * The single model every field listener, lookup callback and save request reads and writes; it
     * is never null after onCreate.
     */
    private PendingJob pendingJob;
    /**
     * Starts true only for a parcelled job, but addressFocusListener overwrites it on every focus
     * change, so later it means "address field not focused".
     */
    private boolean hasExistingJob;
    /**
     * Set in onAttach and cleared in onDetach; address text changes start a lookup only while it
     * is true.
     */
    private boolean isAttached;
    /**
     * True from the moment a typed address is sent for searching until its success or error
     * callback arrives, or until onResume clears it.
     */
    private boolean addressLookupPending;
    /**
     * Set when Save is pressed while a lookup is pending; whichever path clears
     * addressLookupPending then calls retrySaveAfterAddress.
     */
    private boolean saveRequested;


    /**
     * True only when address, latitude and longitude are all non-null and non-empty; for example,
     * a stored address with an empty latitude gives false.
     */
    private boolean hasFullAddress(PendingJob pendingJob) {

        if ((pendingJob.address != null) &&
                (!pendingJob.address.isEmpty()) &&
                (pendingJob.latitude != null) &&
                (!pendingJob.latitude.isEmpty()) &&
                (pendingJob.longitude != null) &&
                (!pendingJob.longitude.isEmpty())) {
            return true;
        }

        return false;
    }

    /**
     * Same test as hasFullAddress but ignores the address, so coordinates alone are enough.
     */
    private boolean hasCoordinates(PendingJob pendingJob) {
        if ((pendingJob.latitude != null) &&
                (!pendingJob.latitude.isEmpty()) &&
                (pendingJob.longitude != null) &&
                (!pendingJob.longitude.isEmpty())) {
            return true;
        }

        return false;
    }

    /**
     * Builds a geo URI with a query; lat 10.5, lng -20.25 and "1 Main St" give
     * "geo:10.5,-20.25?q=1%20Main%20St", shown through a chooser with an empty title.
     */
    private void showMapLink(final String address, final double latitude, final double longitude) {
        mapImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse("geo:" + latitude + "," + longitude + "?q=" + Uri.encode(address)));
                Intent chooser = Intent.createChooser(intent, "");
                getActivity().startActivity(chooser);
            }
        });
    }

    /**
     * Copies a parcelled job into the fields, using "" for missing text and 0 for missing counts.
     */
    private void populateFields(PendingJob pendingJob) {
        String name = pendingJob.name != null ? pendingJob.name : "";
        nameEditText.setText(name);

        int bomCount = pendingJob.firstCount != null ? pendingJob.firstCount : 0;
        firstCountEditText.setText(String.valueOf(bomCount));

        int trimCount = pendingJob.secondCount != null ? pendingJob.secondCount : 0;
        secondCountEditText.setText(String.valueOf(trimCount));

        String date = "";
        if (pendingJob.date != null) {
            date = Utility.formatApiDateTimeOptional(getActivity(), pendingJob.date, false);
        }
        // An empty formatted date, whether the job had none or formatting gave "", falls back to
        // today, which also overwrites pendingJob.date.
        if (date.isEmpty()) {
            setCurrentDate();
        } else {
            dateEditText.setText(date);
        }

        String notes = pendingJob.notes != null ? pendingJob.notes : "";
        notesEditText.setText(notes);
    }

    /**
     * Must run after all views are bound, because both branches write to fields and may start an
     * address or location lookup.
     */
    private void initFields(LocationProvider locationService, Geocoder geocoder) {
        if (!hasExistingJob) {
            // The model is set along with the text, so pendingJob holds 1 and 1 whether or not the
            // text listeners report these writes.
            firstCountEditText.setText("1");
            secondCountEditText.setText("1");
            pendingJob.firstCount = 1;
            pendingJob.secondCount = 1;
            setCurrentDate();

            // Without location permission no reverse geocode runs, so a new job starts with an
            // empty address and no map.
            if (locationService.hasLocationPermission()) {
                lookUpLocation(locationService, geocoder, false);
            } else {
                Toast.makeText(getActivity(), "Please turn on location services to show current location.", Toast.LENGTH_LONG).show();
            }
        } else {
            populateFields(pendingJob);
            resolveAddressForJob(pendingJob, locationService, geocoder);
        }
    }

    /**
     * Keeps the model and the field in step: the model holds the API format and the field the
     * display format of the same moment.
     */
    private void setCurrentDate() {
        Calendar instance = Calendar.getInstance();
        Date date = instance.getTime();

        pendingJob.date = Utility.formatApiCalendar(getActivity(), instance);
        String currentDate = Utility.formatDateTime(getActivity(), date);
        dateEditText.setText(currentDate);
    }

    /**
     * Coordinates fall back from the current device location to the branch location, then to a
     * fixed pair. The geocoder call runs here, while the argument to Observable.just is evaluated,
     * so its IOException or IllegalArgumentException reaches the catch blocks in lookUpLocation.
     * The schedulers affect only where onNext is delivered.
     */
    private void requestAddressFromLocation(Geocoder geocoder, boolean withExistingAddress) throws IOException {
        final BranchRepository branchRepository = ServiceLocator.get(BranchRepository.class);
        final double latitude = getLatitudeOrDefault(currentLocation, branchRepository);
        final double longitude = getLongitudeOrDefault(currentLocation, branchRepository);

        addressListObservable = Observable.just(geocoder.getFromLocation(latitude, longitude, 10))
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get());

        addressListObservable.subscribe(new rx.Subscriber<List<Address>>() {
            @Override
            public void onNext(List<Address> addresses) {
                // Only the first result is used, and only the part of its first address line
                // before the first comma, so "12 Oak Ave, Town, ST" gives "12 Oak Ave".
                String address = addresses.get(0).getAddressLine(0).split(",")[0];
                String city = addresses.get(0).getLocality();
                String state = addresses.get(0).getAdminArea();
                String zip = addresses.get(0).getPostalCode();

                // The four parts are joined by the addressFormat string resource; only this joined
                // form is stored, not the parts.
                String fullAddress  = getResources().getString(StringIds.addressFormat, address, city, state, zip);

                // For a job that already has a full address, the stored text is kept and the
                // lookup only supplies the map.
                if(!withExistingAddress) {
                    pendingJob.address = fullAddress;
                    addressEditText.setText(fullAddress);
                }  else {
                    addressEditText.setText(pendingJob.address);
                }
                // The map waits for layout because its URL needs the image view's measured width
                // and height.
                showMapAfterLayout(latitude, longitude, address, city, state, zip);
            }

            @Override
            public void onCompleted() {
                logger.log(TAG, 'v', "onComplete/addressListObservable");
            }

            @Override
            public void onError(Throwable e) {
                logger.logEvent(TAG, 'e', e.getMessage(), true);
            }
        });
    }

    /**
     * The listener removes itself on the first layout pass, so the map is loaded once per call;
     * the old removal method covers API levels below 16, where removeOnGlobalLayoutListener does
     * not exist.
     */
    private void showMapAfterLayout(final double latitude, final double longitude, final String address, final String city, final String state, final String zip) {
        // wait for layout so the map image has its final size
        mapImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    mapImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mapImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                showMap(latitude, longitude, address, city, state, zip);
            }
        });
    }

    private void showMap(double latitude, double longitude, String address, String city, String state, String zip) {

        // Geocoding and search callbacks can arrive after the fragment has left its activity; with
        // no activity, the map and its link are skipped.
        if(getActivity() != null) {
            final BranchRepository branchRepository = ServiceLocator.get(BranchRepository.class);

            // The URL is sized to the view's current pixel size and the device orientation, which
            // is why showMapAfterLayout defers this call.
            String url = branchRepository.buildStaticMapUrl(
                    latitude,
                    longitude,
                    address,
                    city,
                    state,
                    zip,
                    mapImageView.getWidth(),
                    mapImageView.getHeight(),
                    getActivity().getResources().getConfiguration().orientation,
                    true);

            ImageLoader il = ServiceLocator.get(ImageLoader.class);
            il.loadUrl(getActivity(), url, mapImageView);
            // The click link gets the same coordinates and street text as the image.
            showMapLink(address, latitude, longitude);
        }

    }

    /**
     * Finds the views, applies the regular font and binds listeners before initFields, because
     * initFields writes to fields and may start lookups whose results use these views.
     */
    private void bindViews() {
        nameEditText = rootView.findViewById(ViewIds.jobNameEditText);
        nameEditText.setTypeface(typeface);
        firstCountEditText = rootView.findViewById(ViewIds.firstCountEditText);
        firstCountEditText.setTypeface(typeface);
        secondCountEditText = rootView.findViewById(ViewIds.secondCountEditText);
        secondCountEditText.setTypeface(typeface);
        notesEditText = rootView.findViewById(ViewIds.notesEditText);
        notesEditText.setTypeface(typeface);
        dateEditText = rootView.findViewById(ViewIds.dateEditText);
        dateEditText.setTypeface(typeface);
        addressEditText = rootView.findViewById(ViewIds.addressEditText);
        // The key listener hides the keyboard on its two handled keys instead of letting them move
        // focus or insert a line.
        addressEditText.setOnKeyListener(keyListener);
        addressEditText.setSingleLine(true);
        addressEditText.setHorizontallyScrolling(false);
        addressEditText.setMaxLines(2);
        // Suggestions in the address field come from the Places GeoDataClient created on the
        // application context.
        PlacesAutoCompleteAdapter placesAutoCompleteAdapter = new PlacesAutoCompleteAdapter(getActivity(), Places.getGeoDataClient(getActivity().getApplicationContext()), true);
        addressEditText.setAdapter(placesAutoCompleteAdapter);
        addressEditText.setTypeface(typeface);

        firstCountMinusButton = rootView.findViewById(ViewIds.firstCountMinusButton);
        firstCountPlusButton = rootView.findViewById(ViewIds.firstCountPlusButton);
        secondCountMinusButton = rootView.findViewById(ViewIds.secondCountMinusButton);
        secondCountPlusButton = rootView.findViewById(ViewIds.secondCountPlusButton);

        mapImageView = rootView.findViewById(ViewIds.mapImageView);

        saveButton = rootView.findViewById(ViewIds.saveButton);
        saveButton.setTypeface(typeface);

        bindClickListeners();
        nameEditText.setFocusableInTouchMode(true);
        nameEditText.setFocusable(true);

        // The geocoder uses the default locale, so the city and state names it returns follow the
        // device language.
        initFields(ServiceLocator.get(LocationProvider.class), new Geocoder(getActivity(), Locale.getDefault()));
    }

    @NonNull
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((pendingJob.name == null) || (pendingJob.name.isEmpty())) {
                showMissingStockListError();
            } else {
                // Saving at once is safe only when no typed address is still waiting for
                // coordinates; otherwise the button stays disabled until a lookup callback or
                // onResume sends the save.
                if (!addressLookupPending) {
                    saveJob();
                } else {
                    // if an address look up is pending, wait until we get
                    // a lat long
                    saveButton.setEnabled(false);
                    saveRequested = true;
                }
            }
        }
    };

    /**
     * A job id of 0 marks a job the server has not stored yet; any other id is updated in place.
     */
    private void saveJob() {
        if (pendingJob.id == 0) {
            createJob();
        } else {
            updateJob();
        }
    }

    /**
     * Called from the first create result, so each save gets one response; it relies on createJob
     * having set both subscriptions first.
     */
    private void unsubscribeCreateJob() {
        createErrorSubscription.unsubscribe();
        createSuccessSubscription.unsubscribe();
        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
    }

    /**
     * Update counterpart of unsubscribeCreateJob; it also closes the waiting dialog opened in
     * updateJob.
     */
    private void unsubscribeUpdateJob() {
        updateErrorSubscription.unsubscribe();
        updateSuccessSubscription.unsubscribe();
        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
    }

    /**
     * Both handlers are subscribed before the request is sent, and the button is disabled so a
     * second tap cannot send another update while this one runs.
     */
    private void updateJob() {
        subscribeUpdateError();
        subscribeUpdateSuccess();

        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
        saveButton.setEnabled(false);
        pendingJobService.updateInventoryJob(pendingJob);
    }

    private void subscribeUpdateError() {
        updateErrorSubscription =
                pendingJobService.updateInventoryJobErrorSubject
                        .subscribeOn(MainScheduler.get())
                        .subscribe(new ActionCallback<Object>() {
                            @Override
                            public void call(Object o) {
                                unsubscribeUpdateJob();
                                // false on this subject tells its listeners that no job was saved;
                                // the success path sends true.
                                pendingJobService.shoppingListBooleanSubject.onNext(false);
                                Toast.makeText(getActivity(), getString(StringIds.jobSaveFailed), Toast.LENGTH_SHORT).show();
                                getActivity().onBackPressed();
                            }
                        });
    }

    private void subscribeUpdateSuccess() {
        updateSuccessSubscription =
                pendingJobService.updateInventoryJobSubject
                        .subscribeOn(MainScheduler.get())
                        .subscribe(new ActionCallback<Object>() {
                            @Override
                            public void call(Object o) {
                                unsubscribeUpdateJob();
                                // true is sent before leaving so listeners on this subject see the
                                // update as a success.
                                Boolean booleanSubject = true;
                                pendingJobService.shoppingListBooleanSubject.onNext(booleanSubject);
                                getActivity().onBackPressed();
                            }
                        });
    }


    private ActionCallback<CharSequence> notesChangeListener = new ActionCallback<CharSequence>() {
        @Override
        public void call(CharSequence charSequence) {
            // Cleared notes are kept as "", so the job is saved without them.
            String notes = charSequence.toString();
            pendingJob.notes = notes;
        }
    };


    private ActionCallback<CharSequence> nameChangeListener = new ActionCallback<CharSequence>() {
        @Override
        public void call(CharSequence charSequence) {
            // A cleared name is kept as "", so saving then asks for a name.
            String name = charSequence.toString();
            pendingJob.name = name;
        }
    };

    /**
     * Each focus change rewrites hasExistingJob: focused gives false, so typed text is searched,
     * and blurred gives true. The same flag also decides whether lookUpLocation uses stored
     * coordinates and whether a search result is written back into the field.
     */
    private ActionCallback<Boolean> addressFocusListener = new ActionCallback<Boolean>() {
        @Override
        public void call(Boolean focused) {
            // if this is an existing job with a corresponding existing
            // address, disable address look up if the address has not
            // been changed
            hasExistingJob = !focused;
        }
    };

    /**
     * Gets text only after bindClickListeners' filtering and debouncing; it starts no search while
     * the field is unfocused or the fragment is detached.
     */
    private ActionCallback<String> addressTextListener = new ActionCallback<String>() {
        @Override
        public void call(String address) {
            if (!hasExistingJob) {
                if (!address.isEmpty() && isAttached) {
                    // Set to true so we know if we need to wait on an address
                    // lat/long if we have a save request
                    addressLookupPending = true;
                    lookUpAddress(address);
                }
            }
        }
    };

    /**
     * The search results arrive on subjects shared by every lookup, so the old subscriptions are
     * dropped first to keep exactly one success and one error listener before a new search is
     * sent.
     */
    private void lookUpAddress(String address) {
        if (addressSuccessSubscription != null) {
            addressSuccessSubscription.unsubscribe();
        }
        if (addressErrorSubscription != null) {
            addressErrorSubscription.unsubscribe();
        }
        addressSuccessSubscription =
                addressService.addressResult
                        .subscribeOn(MainScheduler.get())
                        .subscribe(addressSuccessListener);
        addressErrorSubscription =
                addressService.addressError
                        .subscribeOn(MainScheduler.get())
                        .subscribe(addressErrorListener);

        addressService.searchAddressForLatLong(address);
    }

    @NonNull
    private View.OnClickListener firstCountDecrementListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int firstCount = firstCountEditText.getText().toString().isEmpty() ? 0 : Integer.parseInt(firstCountEditText.getText().toString());

            if (firstCount > 0) {
                pendingJob.firstCount = --firstCount;
                firstCountEditText.setText(String.valueOf(firstCount));
                // Puts the cursor after the new digits so further typing appends to them.
                firstCountEditText.setSelection(firstCountEditText.getText().length());
            }
        }
    };

    /**
     * Keeps the model in step with typed counts; clearing the field stores 0.
     */
    private ActionCallback<String> firstCountChangeListener = new ActionCallback<String>() {
        @Override
        public void call(String firstCount) {
            int firstCountInt = firstCount.isEmpty() ? 0 : Integer.parseInt(firstCount);
            pendingJob.firstCount = firstCountInt;
        }
    };

    @NonNull
    private View.OnClickListener firstCountIncrementListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int firstCount = firstCountEditText.getText().toString().isEmpty() ? 0 : Integer.parseInt(firstCountEditText.getText().toString());
            pendingJob.firstCount = ++firstCount;
            firstCountEditText.setText(String.valueOf(firstCount));
            firstCountEditText.setSelection(firstCountEditText.getText().length());
        }
    };

    @NonNull
    private View.OnClickListener secondCountDecrementListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int secondCount = secondCountEditText.getText().toString().isEmpty() ? 0 : Integer.parseInt(secondCountEditText.getText().toString());

            if (secondCount > 0) {
                pendingJob.secondCount = --secondCount;
                secondCountEditText.setText(String.valueOf(secondCount));
                secondCountEditText.setSelection(secondCountEditText.getText().length());
            }
        }
    };

    /**
     * Second-count twin of firstCountChangeListener: an empty field stores 0.
     */
    private ActionCallback<String> secondCountChangeListener = new ActionCallback<String>() {
        @Override
        public void call(String secondCount) {
            int secondCountInt = secondCount.isEmpty() ? 0 : Integer.parseInt(secondCount);
            pendingJob.secondCount = secondCountInt;
        }
    };

    @NonNull
    private View.OnClickListener secondCountIncrementListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int secondCount = secondCountEditText.getText().toString().isEmpty() ? 0 : Integer.parseInt(secondCountEditText.getText().toString());
            pendingJob.secondCount = ++secondCount;
            secondCountEditText.setText(String.valueOf(secondCount));
            secondCountEditText.setSelection(secondCountEditText.getText().length());
        }
    };

    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showDatePicker();
        }
    };

    /**
     * Despite its name, this drops any text shorter than three characters, so "ab" starts no
     * search and "abc" may.
     */
    private FuncCallback<String, Boolean> nonEmptyAddressFilter = new FuncCallback<String, Boolean>() {
        @Override
        public Boolean call(String charSequence) {
            return charSequence.length() >= 3;
        }
    };

    /**
     * Turns the observable's CharSequence into a String so the filter, distinctUntilChanged and
     * listeners compare plain strings.
     */
    private FuncCallback<CharSequence, String> toStringMapper =
            new FuncCallback<CharSequence, String>() {
                @Override
                public String call(CharSequence charSequence) {
                    return charSequence.toString();
                }
            };

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentScanTruckJobInformation;
    }

    /**
     * The picker opens on the job's stored date, or on today when there is none, with time
     * selection turned off. Only a pick changes the model and the field; cancel and dismiss keep
     * the old date.
     */
    void showDatePicker() {
        Calendar calendar;

        if (pendingJob.date != null) {
            calendar = Utility.parseApiCalendar(getActivity(), pendingJob.date);
        } else {
            calendar = Calendar.getInstance();
        }


        new DatePickerBuilder(getActivity(), new DatePickerBuilder.DatePickerListener() {
            @Override
            public void onDateTimeSelected(Dialog dialog, Calendar pickedDateTime, Date pickedDate, int validYear, String selectedWeekdayFullName, String selectedWeekdayShortName, int weekDayOfMonth, int monthOfYear, String selectedMonthFullName, String selectedMonthShortName, int selectedCalendarType, int minutes, int hourOfDay, int hour12Format, String am_pm) {
                String currentDateTimeString = Utility.formatDateTime(getActivity(), pickedDate);
                // The model stores the API format and the field the display format of the picked
                // date.
                pendingJob.date = Utility.formatApiCalendar(getActivity(), pickedDateTime);
                dateEditText.setText(currentDateTimeString);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        }).setTimeEnabled(false).setCalendar(calendar).show();
    }

    /**
     * Shown by the save handler when pendingJob.name is null or empty.
     */
    void showMissingStockListError() {
        DialogHelper.showAlert(getActivity(), StringIds.jobNameRequiredTitle, StringIds.jobNameRequiredMessage, android.R.string.ok);
    }

    /**
     * Clears saveRequested before saving, so a later address callback cannot send the same save a
     * second time.
     */
    public void retrySaveAfterAddress() {
        saveRequested = false;
        saveJob();
    }

    @Override
    public void onAttach(Context context) {
        // isAttached gates addressTextListener, so searches start only while the fragment has a
        // context.
        super.onAttach(context);
        isAttached = true;
    }

    /**
     * Expects arguments; a non-null "stockListPendingJobKey" means an edit of that job. Otherwise
     * the stock-list id, name, type and optional job id are read to build a new job.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Service lookups happen once here and are reused by every callback for the fragment's
        // lifetime.
        hostListener = (ValidationListener) getActivity();
        typeface = FontLoader.getRegularFont(getActivity());
        locationService = ServiceLocator.get(LocationProvider.class);
        logger = ServiceLocator.get(Logger.class);
        addressService = ServiceLocator.get(SearchController.class);
        pendingJobService = ServiceLocator.get(InventoryStockRepository.class);
        fromNeedItems = getArguments().getBoolean("fromNeedItems", false);
        supplierBranchInfo = getArguments().getParcelableArrayList("stockConduitSupplierBranchInfo");
        // Tests presence with get(), so a key stored with a null value is treated the same as no
        // key.
        if (getArguments().get("stockListPendingJobKey") != null) {
            pendingJob = getArguments().getParcelable("stockListPendingJobKey");
            hasExistingJob = true;
        } else {
            stockListId = getArguments().getInt("stockListIdKey");
            stockListName = getArguments().getString("stockListNameKey");
            stockListType = getArguments().getString("stockListTypeKey");
            jobId = getArguments().getInt("stockListJobIdKey", 0);

            // jobId 0 here leads saveJob to create the job rather than update it.
            pendingJob = new PendingJob(jobId);
            pendingJob.stockListId = stockListId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Views must exist before bindViews, which also starts the first location or address
        // lookup.
        rootView = inflater.inflate(getLayoutId(), container, false);
        bindViews();
        return rootView;
    }

    /**
     * Sends false whenever the fragment is destroyed, after any true sent by a success handler.
     * The null checks cover fragments that never saved, since those subscriptions are created only
     * by createJob or updateJob.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pendingJobService.shoppingListBooleanSubject.onNext(false);
        if (createSuccessSubscription != null) createSuccessSubscription.unsubscribe();
        if (createErrorSubscription != null) createErrorSubscription.unsubscribe();
        if (updateSuccessSubscription != null) updateSuccessSubscription.unsubscribe();
        if (updateErrorSubscription != null) updateErrorSubscription.unsubscribe();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    /**
     * Reports onSuccess with this TAG to the host and stops location and address updates; onResume
     * reports onFailure and subscribes to location updates again.
     */
    @Override
    public void onPause() {
        super.onPause();

        hostListener.onSuccess(ScanTruckJobInformationFragment.TAG);

        if (locationSubscription != null) {
            locationSubscription.unsubscribe();
        }

        if (addressErrorSubscription != null) {
            addressErrorSubscription.unsubscribe();
        }

        if (addressSuccessSubscription != null) {
            addressSuccessSubscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hostListener.onFailure(ScanTruckJobInformationFragment.TAG);

        // Only caches the newest fix; a later reverse geocode reads it, and it is not used for
        // existing jobs.
        locationSubscription =
                locationService.locationSubject
                        .subscribe(new ActionCallback<Location>() {
                            @Override
                            public void call(Location currentLocation) {
                                ScanTruckJobInformationFragment.this.currentLocation = currentLocation;
                            }
                        });

        // onPause drops the address subscriptions, so a lookup started before the pause never
        // reports back. Clearing the pending flag here, and sending any save that was waiting,
        // keeps a save from waiting on a result that will not arrive.
        addressLookupPending = false;
        // A save held back for an address lookup is sent here, since that lookup's callbacks were
        // dropped in onPause.
        if (saveRequested) {
            retrySaveAfterAddress();
        }

        Analytics.trackScreen("Stock Truck Job");
    }

    /**
     * These five getters only delegate to AddressFormatter for the parts of a search result.
     */
    public String getStreet(List<AddressFormatter.AddressComponent> type) {
        return AddressFormatter.formatStreet(type);
    }

    public String getCity(List<AddressFormatter.AddressComponent> type) {
        return AddressFormatter.formatCity(type);
    }

    public String getState(List<AddressFormatter.AddressComponent> type) {
        return AddressFormatter.formatState(type);
    }

    public String getZip(List<AddressFormatter.AddressComponent> type) {
        return AddressFormatter.formatZip(type);
    }

    public String getCountry(List<AddressFormatter.AddressComponent> type) {
        return AddressFormatter.formatCountry(type);
    }

    /**
     * Both handled codes consume the event on key down and key up but hide the keyboard only on
     * up, so a press hides it once; every other key passes through.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener(){
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            final int ENTER_KEY = 66;
            final int HIDE_KEYBOARD_KEY = 84;

            switch (keyCode) {
                case HIDE_KEYBOARD_KEY:
                    if ( event.getAction() == KeyEvent.ACTION_UP ) {
                        hideKeyboard();
                    }
                    return true;
                case ENTER_KEY:
                    if ( event.getAction() == KeyEvent.ACTION_UP ) {
                        hideKeyboard();
                    }
                    return true;
            }

            return false;
        }
    };



    /**
     * A result missing its geometry, location or either coordinate is treated as a failed search.
     * The toast still ends the wait, and a waiting save is sent with whatever address the job
     * already holds.
     */
    private ActionCallback<AddressFormatter.AddressLookupResult> addressSuccessListener =  new ActionCallback<AddressFormatter.AddressLookupResult>() {
        @Override
        public void call(AddressFormatter.AddressLookupResult addressLookupResult) {
            if (isInvalidAddress(addressLookupResult)) {
                Toast.makeText(getActivity(), getResources().getString(StringIds.addressLookupFailed), Toast.LENGTH_LONG).show();
                addressLookupPending = false;
                if (saveRequested) {
                    retrySaveAfterAddress();
                }
                return;
            }

            String street = getStreet(addressLookupResult.addressComponents);
            String city = getCity(addressLookupResult.addressComponents);
            String state = getState(addressLookupResult.addressComponents);
            String zip = getZip(addressLookupResult.addressComponents);
            String countryCode = getCountry(addressLookupResult.addressComponents);
            // Parts are joined as street, newline, "city, state zip, country"; "1 Main St",
            // "Town", "ST", "12345", "XX" give "1 Main St\nTown, ST 12345, XX".
            String address = street + "\n" + city + ", " + state + " " + zip + ", " + countryCode;
            pendingJob.address = address;

            double lat = addressLookupResult.geometry.location.lat.doubleValue();
            double lng = addressLookupResult.geometry.location.lng.doubleValue();
            // Coordinates are stored as decimal strings, so 10.5 becomes "10.5"; hasCoordinates
            // later tests these strings.
            pendingJob.latitude = String.valueOf(lat);
            pendingJob.longitude = String.valueOf(lng);

            // The field is rewritten only while unfocused, as with the stored-address lookup at
            // load, so text being typed is never replaced under the user.
            if (hasExistingJob) {
                //update address since it's changed
                addressEditText.setText(address);
            }

            addressLookupPending = false;
            // When a save is waiting, the job is saved at once and the map refresh is skipped,
            // because saving leaves this screen.
            if (saveRequested) {
                retrySaveAfterAddress();
                return;
            }
            showMap(lat, lng, street, city, state, zip);

        }

        // Checks each link down to both coordinates, so a partial result is rejected before it can
        // be dereferenced.
        boolean isInvalidAddress(AddressFormatter.AddressLookupResult addressLookupResult) {
            return (addressLookupResult == null)
                    || (addressLookupResult.geometry == null)
                    || (addressLookupResult.geometry.location == null)
                    || (addressLookupResult.geometry.location.lat == null)
                    || (addressLookupResult.geometry.location.lng == null);
        }
    };

    /**
     * On a search error the job keeps its previous address and coordinates; a waiting save is
     * still sent.
     */
    private ActionCallback<Object> addressErrorListener = new ActionCallback<Object>() {
        @Override
        public void call(final Object o) {
            logger.logEvent(TAG, 'e', "Failed to get valid Address for Job Entry: " + o.toString(), true);
            Toast.makeText(getActivity(), getResources().getString(StringIds.addressLookupFailed), Toast.LENGTH_LONG).show();
            addressLookupPending = false;
            if (saveRequested) {
                retrySaveAfterAddress();
            }
        }
    };

    /**
     * Create-failure handler: toast, false on the boolean subject, then leave the screen.
     */
    private ActionCallback<Object> createErrorHandler =
            new ActionCallback<Object>() {
                @Override
                public void call(Object o) {
                    unsubscribeCreateJob();
                    Toast.makeText(getActivity(), getString(StringIds.jobSaveFailed), Toast.LENGTH_SHORT).show();
                    pendingJobService.shoppingListBooleanSubject.onNext(false);
                    getActivity().onBackPressed();
                }
            };
    private void subscribeCreateError() {
        createErrorSubscription =
                pendingJobService.createInventoryJobErrorSubject
                        .subscribeOn(MainScheduler.get())
                        .subscribe(createErrorHandler);
    }

    /**
     * Mirrors updateJob: subscribe both handlers, show the waiting dialog, disable Save, then send
     * the request.
     */
    private void createJob() {
        subscribeCreateError();
        subscribeCreateSuccess();

        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
        saveButton.setEnabled(false);
        pendingJobService.createInventoryJob(pendingJob);
    }

    /**
     * The result is the created PendingJob, whose id is the server's new id; a null result is
     * handled as a failure.
     */
    private void subscribeCreateSuccess() {
        createSuccessSubscription =
                pendingJobService.createInventoryJobSubject
                        .subscribeOn(MainScheduler.get())
                        .subscribe(new ActionCallback<Object>() {
                            @Override
                            public void call(Object o) {
                                unsubscribeCreateJob();
                                if (o != null) {
                                    final Integer newJobId = ((PendingJob) o).id;

                                    // set new job id to subject when coming from need items
                                    if (fromNeedItems) {
                                        // The new id is sent before true, so a listener woken by
                                        // true can read the id already sent.
                                        pendingJobService.shoppingListIntegerSubject.onNext(newJobId);
                                        pendingJobService.shoppingListBooleanSubject.onNext(true);
                                        getActivity().onBackPressed();
                                    } else {
                                        // The new activity opens the scan-and-stock screen for the
                                        // same stock list and the newly created job id.
                                        Intent intent = new Intent(getActivity(), ScanAndStockFragmentActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("currentFragment", "scanAndStock");
                                        intent.putExtra("stockListIdKey", stockListId);
                                        intent.putExtra("stockListNameKey", stockListName);
                                        intent.putExtra("stockListTypeKey", stockListType);
                                        intent.putExtra("stockListJobIdKey", newJobId);

                                        Bundle bundle = new Bundle();
                                        // The supplier list travels inside a nested bundle under
                                        // its own key, not as a top-level extra.
                                        bundle.putParcelableArrayList("stockConduitSupplierBranchInfo", supplierBranchInfo);

                                        intent.putExtra("commonBundleForAllScanAndStockItems", bundle);

                                        startActivity(intent);
                                        // The saved form is left, so Back from the new list goes to the truck list.
                                        getActivity().finish();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), getString(StringIds.jobSaveFailed), Toast.LENGTH_SHORT).show();
                                    getActivity().onBackPressed();
                                }
                            }
                        });
    }

    /**
     * skip(1) on each observable ignores its first emission. The address chain turns text into
     * strings, drops those under three characters and repeats, and emits only after one quiet
     * second, so typing "abcd" quickly starts a single search for "abcd".
     */
    private void bindClickListeners() {
        firstCountMinusButton.setOnClickListener(firstCountDecrementListener);
        firstCountPlusButton.setOnClickListener(firstCountIncrementListener);
        secondCountMinusButton.setOnClickListener(secondCountDecrementListener);
        secondCountPlusButton.setOnClickListener(secondCountIncrementListener);
        saveButton.setOnClickListener(saveClickListener);

        //region Event listeners for address edit text box
        // Listens for state text to get detecting autocomplete address value
        TextChangeObservable.from(addressEditText)
                .skip(1)
                .map(toStringMapper)
                .filter(nonEmptyAddressFilter)
                .distinctUntilChanged()
                .debounce(1L, TimeUnit.SECONDS)
                .subscribe(addressTextListener);

        // Listens for state focus to get prevent address lookup if existing job and no address changes.
        CheckedChangeObservable.from(addressEditText)
                .skip(1)
                .subscribe(addressFocusListener);
        //endregion

        dateEditText.setOnClickListener(dateClickListener);

        // Name and notes are stored as raw CharSequence text, with no mapping or filtering.
        TextChangeObservable.from(nameEditText).skip(1).subscribe(nameChangeListener);
        TextChangeObservable.from(notesEditText).skip(1).subscribe(notesChangeListener);

        // Counts pass through toStringMapper so the change listeners can parse them as strings.
        TextChangeObservable.from(firstCountEditText)
                .skip(1)
                .map(toStringMapper)
                .subscribe(firstCountChangeListener);

        TextChangeObservable.from(secondCountEditText)
                .skip(1)
                .map(toStringMapper)
                .subscribe(secondCountChangeListener);
    }

    /**
     * Uses the root view's window token, so it works whichever field has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    /**
     * Falls back from the device location to the branch location, then to a fixed latitude; the
     * longitude method below follows the same order.
     */
    private double getLatitudeOrDefault(Location currentLocation, BranchRepository branchRepository) {
        return (currentLocation != null) ? currentLocation.getLatitude() :
                branchRepository.hasBranch() ?
                        branchRepository.getBranch().latitude :
                        28.569604;
    }

    private double getLongitudeOrDefault(Location currentLocation, BranchRepository branchRepository) {
        return (currentLocation != null) ? currentLocation.getLongitude() :
                branchRepository.hasBranch() ?
                        branchRepository.getBranch().longitude :
                        -81.423424;
    }

    /**
     * New jobs keep the last cached fix or ask the provider for its last known one. Existing jobs
     * build a Location from the stored strings, which callers reach only after hasCoordinates or
     * hasFullAddress has confirmed they are non-empty.
     */
    public void lookUpLocation(LocationProvider locationService, Geocoder geocoder, boolean withExistingAddress) {

        // Use current location, unless we have an existing job
        if (!hasExistingJob) {
            if (currentLocation == null) {
                currentLocation = locationService.getLastLocation();
            }
        } else {
            currentLocation = new Location(pendingJob.name);
            currentLocation.setLongitude(Double.parseDouble(pendingJob.longitude));
            currentLocation.setLatitude(Double.parseDouble(pendingJob.latitude));
        }

        // Geocoder failures are only logged; the form stays usable with an empty address and no
        // map.
        try {
            requestAddressFromLocation(geocoder, withExistingAddress);
        } catch (IOException ioe) {
            logger.logEvent(TAG, 'e', ioe.toString(), true);
            Log.e(TAG, "Not getting location", ioe);
        } catch (IllegalArgumentException iae) {
            logger.logEvent(TAG, 'e', iae.toString(), true);
            Log.e(TAG, "latitude and longitude are not value." +
                    "Latitude = " + currentLocation.getLatitude() +
                    ", Longitude = " + currentLocation.getLongitude(), iae);
        }
    }

    /**
     * Picks a source in order: full stored address (map only), stored coordinates (reverse geocode
     * and fill the address), stored text only (forward search), or nothing (a toast). For example,
     * a job with an address but no latitude takes the forward search.
     */
    public void resolveAddressForJob(PendingJob pendingJob, LocationProvider locationService, Geocoder geocoder){
        if(hasFullAddress(pendingJob)) {
            // address and coordinates are stored: look up again to show the map, keeping the stored address
            lookUpLocation(locationService, geocoder, true);
        } else if (hasCoordinates(pendingJob)) {
            lookUpLocation(locationService, geocoder, false);
        } else if (pendingJob.address != null && !pendingJob.address.isEmpty()) {
            lookUpAddress(pendingJob.address);
        } else {
            Toast.makeText(getActivity(), "No Address was entered when the job was created.", Toast.LENGTH_SHORT).show();
        }
    }

}
