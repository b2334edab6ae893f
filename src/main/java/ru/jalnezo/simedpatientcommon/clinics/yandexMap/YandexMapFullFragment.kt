/*
 * Shows every branch of one clinic as a pin on a Yandex map, centres the camera on the requested
 * branch, and opens an info card with open-in-app and route buttons when a pin is tapped. The
 * companion object packs the clinic and branch ids into arguments, onCreate reads them, and
 * onCreateView wires the views, requests location permission and then loads the branches from
 * DBHelper. Once permission is granted, onUserLocation adds the user location layer and registers
 * the fragment as camera listener. The location button and onCameraPositionChanged share
 * followUserLocation to switch the button icon, and onStart and onStop forward the lifecycle to
 * MapKit and the map view.
 */
package ru.jalnezo.simedpatientcommon.clinics.yandexMap

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.yandex.mapkit.Animation
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapObjectTapListener
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.mapview.MapView
import com.yandex.mapkit.user_location.UserLocationLayer
import com.yandex.runtime.image.ImageProvider

import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.BranchDataModel

class YandexMapFullFragment : Fragment(), CameraListener {

    private lateinit var mapView: MapView
    private lateinit var userLocationButton: FloatingActionButton
    private val placemarks = ArrayList<PlacemarkMapObject>()
    /**
     * Holds a reference to each tap listener for as long as the fragment lives, next to the
     * placemark it is attached to.
     */
    private val mapObjectTapListeners = ArrayList<MapObjectTapListener>()
    private lateinit var userLocationLayer: UserLocationLayer
    /**
     * Set to true only in onUserLocation, so it decides whether the location button moves the
     * camera or asks for permission again.
     */
    private var permissionLocation = false
    /**
     * Set by the location button and cleared by setAnchor when the next camera move finishes, so
     * it covers only the move that button started.
     */
    private var followUserLocation: Boolean = false
    private lateinit var checkLocationPermission: ActivityResultLauncher<Array<String>>
    /**
     * Stays -1 when there are no arguments, which makes initData throw.
     */
    private var mClinicId = -1
    private val ARG_CLINIC_ID = "clinicId"

    private var mBranchId = -1
    private val ARG_BRANCH_ID = "branchId"


    private lateinit var tvMapBranchAddress: TextView
    private lateinit var tvMapBranchWorkTime: TextView
    private lateinit var tvMapBranchName: TextView
    private lateinit var ivClose: ImageView
    private lateinit var cardInfoBranch: CardView
    private lateinit var btnOpenYandexMap: Button
    private lateinit var btnBuildRoute: Button
    /**
     * Null until a pin is tapped, so both card buttons do nothing before the first tap.
     */
    private var selectPoint: Point? = null




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mBranchId = it.getInt(ARG_BRANCH_ID)
            mClinicId = it.getInt(ARG_CLINIC_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_yandex_map_full, container, false)
        // initUI must run before initData, because initOneBranch uses mapView, which initUI
        // assigns.
        initUI(view)
        initData()
        return view
    }

    private fun initUI(view: View) {
        mapView = view.findViewById(R.id.map_view)
        userLocationButton = view.findViewById(R.id.user_location_fab)
        tvMapBranchAddress = view.findViewById(R.id.map_branch_address)
        tvMapBranchWorkTime = view.findViewById(R.id.map_branch_work_time)
        tvMapBranchName = view.findViewById(R.id.map_branch_name)
        ivClose = view.findViewById(R.id.iv_close)
        cardInfoBranch = view.findViewById(R.id.card_info_branch)
        btnOpenYandexMap = view.findViewById(R.id.btn_open_yandex_map)
        btnBuildRoute = view.findViewById(R.id.btn_build_route)

        // The card stays hidden until setBranchInfo is called from a pin tap.
        cardInfoBranch.visibility = View.GONE
        userLocationButton.setOnClickListener {
            if (permissionLocation) {
                cameraUserPosition()
                followUserLocation = true
            }
            else {
                checkPermission()
            }
        }
        // Registers the launcher before checkPermission, which may launch it at once.
        initPermission()
        checkPermission()
        ivClose.setOnClickListener {
            cardInfoBranch.visibility = View.GONE
        }
        btnOpenYandexMap.setOnClickListener(openYanexMapListener)
        btnBuildRoute.setOnClickListener(buildRouteListener)
    }

    /**
     * Builds the intent from the selected point with YandexIntentBuilder and starts it; if no
     * point is selected, the chain stops and nothing starts.
     */
    private val openYanexMapListener = View.OnClickListener {
        selectPoint?.let { it1 -> YandexIntentBuilder(it1).intentPoint }
            ?.let { it2 -> this.startActivity(it2) }
    }

    private val buildRouteListener = View.OnClickListener {
        selectPoint?.let { it1 -> YandexIntentBuilder(it1).getIntentRoute() }?.let { it2 ->
            this.startActivity(
                it2
            )
        }
    }

    private fun setBranchInfo(branch: BranchDataModel) {
        cardInfoBranch.visibility = View.VISIBLE
        tvMapBranchAddress.text = branch.address
        tvMapBranchWorkTime.text = branch.working_period
        tvMapBranchName.text = branch.name
    }

    /**
     * Only called after onUserLocation has registered the fragment as camera listener.
     */
    override fun onCameraPositionChanged(
        map: Map,
        cPos: CameraPosition,
        cUpd: CameraUpdateReason,
        finish: Boolean
    ) {
        // Keep the location button icon in sync with whether the camera follows the user
        if (finish) {
            if (followUserLocation) {
                setAnchor()
            }
        } else {
            if (!followUserLocation) {
                noAnchor()
            }
        }

    }

    /**
     * Zoom 16 with no azimuth or tilt, animated smoothly over one second; if the layer has no
     * position yet, the camera does not move.
     */
    private fun cameraUserPosition() {
        if (userLocationLayer.cameraPosition() != null) {
            val userLocation = userLocationLayer.cameraPosition()!!.target
            mapView.map.move(
                CameraPosition(userLocation, 16f, 0f, 0f),
                Animation(Animation.Type.SMOOTH, 1f),
                null
            )
        }
    }

    /**
     * Both ids must be above -1; otherwise the RuntimeException, whose message names the bad id,
     * ends view creation.
     */
    private fun initData() {
        if (mClinicId > -1) {
            if (mBranchId > -1) {
                initPointToMap()
            } else {
                throw  RuntimeException("Невозможно получить данные для филиала с id $mBranchId")
            }
        } else {
            throw  RuntimeException("Невозможно получить данные для клиники с id $mClinicId")
        }
    }

    private fun initPointToMap() {
        val branches = DBHelper(requireContext()).ReadClinicBranches(mClinicId)
        branches.forEach { initOneBranch(it) }
    }

    private fun initOneBranch(branch: BranchDataModel) {
        // Branches without coordinates are not shown on the map
        if (branch.latitude != 0.0 || branch.longitude != 0.0) {
            val point = Point(branch.latitude, branch.longitude)
            val icon = ImageProvider.fromResource(requireContext(), R.drawable.pin_for_map)
            val placemark = mapView.map
                .mapObjects
                .addPlacemark(point, icon, IconStyle().setScale(0.5f))

            // The point given to the listener shadows the placemark's point, so selectPoint takes
            // the value the map passes to the tap. Returning true marks the tap as handled.
            val mapObjectTapListener = MapObjectTapListener { mapObject, point ->
                selectPoint = point
                setBranchInfo(branch)
                true
            }

            placemark.addTapListener(mapObjectTapListener)
            mapObjectTapListeners.add(mapObjectTapListener)
            placemarks.add(placemark)
            if (branch.branchId == mBranchId) {
                // Centres on the requested branch at zoom 15 without animation; if no branch
                // matches or it has no coordinates, the camera keeps its starting position.
                mapView.map.move(CameraPosition(point, 15f, 0f, 0f))
            }
        }
    }

    private fun checkPermission() {
        // A request is launched only when neither fine nor coarse location is granted; either one
        // is enough to show the user's location.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION,
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            checkLocationPermission.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        } else {
            onUserLocation()
        }
    }

    private fun onUserLocation() {
        val mapKit = MapKitFactory.getInstance()
        // The layer draws on this map view's window, and noAnchor and cameraUserPosition rely on
        // it being set here.
        userLocationLayer = mapKit.createUserLocationLayer(mapView.mapWindow)
        userLocationLayer.isVisible = true
        userLocationLayer.isHeadingEnabled = true
        permissionLocation = true
        // Camera events begin only now, so the button icon changes only after location access is
        // granted.
        mapView.map.addCameraListener(this)
    }

    private fun setAnchor() {
        userLocationButton.setImageResource(R.drawable.ic_my_location_black_24dp)
        // Clearing the flag here means a later drag by the user is handled by noAnchor.
        followUserLocation = false
    }

    private fun noAnchor() {
        // Drops any anchor on the location layer while the camera moves without following the
        // user.
        userLocationLayer.resetAnchor()
        userLocationButton.setImageResource(R.drawable.ic_location_searching_black_24dp)
    }

    private fun initPermission() {
        checkLocationPermission =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions())
            { permissions ->
                if (permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true
                    || permissions[Manifest.permission.ACCESS_COARSE_LOCATION] == true
                ) {
                    onUserLocation()
                }
            }
    }

    override fun onStart() {
        // MapKit is started before the map view, and onStop stops them in reverse order.
        MapKitFactory.getInstance().onStart()
        mapView.onStart()
        super.onStart()
    }

    override fun onStop() {
        mapView.onStop()
        MapKitFactory.getInstance().onStop()
        super.onStop()
    }

    companion object {

        @JvmStatic
        fun newInstance(clinicId: Int, branchId: Int): YandexMapFullFragment =
            YandexMapFullFragment().apply {
                arguments = newBundle(clinicId, branchId)
            }

        @JvmStatic
        fun newBundle(clinicId: Int,
                      branchId: Int) = Bundle().apply {
            // These keys match ARG_BRANCH_ID and ARG_CLINIC_ID, which onCreate reads.
            putInt("branchId", branchId)
            putInt("clinicId", clinicId)
        }
    }
}
