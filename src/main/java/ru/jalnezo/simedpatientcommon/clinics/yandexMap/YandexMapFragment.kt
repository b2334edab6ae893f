/*
 * Shows one clinic branch on a small, gesture-free Yandex map and passes any tap to a full-screen
 * map starter. Clinic and branch ids travel in the arguments Bundle set by newInstance. They are
 * read in onCreate and used in onCreateView to load the branch from the database, centre the
 * camera and drop a pin. The MapView and MapKit are started and stopped together with the
 * fragment. onCreateView must run before onStart, since mapView is lateinit.
 */
package ru.jalnezo.simedpatientcommon.clinics.yandexMap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.InputListener
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.mapview.MapView
import com.yandex.runtime.image.ImageProvider

import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.BranchDataModel

/**
 * Фрагмент для отображения Yandex MAP
 */

class YandexMapFragment : Fragment(), InputListener {

    private lateinit var mapView: MapView
    @JvmField
    var mStartYandexFragment: StartYandexFragment? = null
    /**
     * A value of -1 means the id was never read, and initDate rejects it.
     */
    private var mClinicId: Int = -1
    private var mBranchId: Int = -1
    /**
     * The listener is resolved on first access, not at attach. Reading it while the context is
     * missing or lacks the interface throws.
     */
    val mListener: IFragmentChangingObserver by lazy { // ленивая инициализация с проверкой
        if (context is IFragmentChangingObserver)
            context as IFragmentChangingObserver
        else
            throw RuntimeException(context.toString() + " must implement IFragmentChangingObserver")
    }

    companion object {
        @JvmStatic
        fun newInstance(clinicId: Int, branchId: Int) =
            YandexMapFragment().apply {
                arguments = Bundle().apply {
                    putInt("branchId", branchId)
                    putInt("clinicId", clinicId)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments both ids stay -1, and initDate then throws during onCreateView.
        arguments?.let {
            mBranchId = it.getInt("branchId")
            mClinicId = it.getInt("clinicId")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_yandex_map, container, false)
        // initUI must run first because it assigns mapView, which initDate uses.
        initUI(view)
        initDate(view)
        return view
    }

    private fun initUI(view: View) {
        mapView = view.findViewById(R.id.map_view)
        // Обрабатываем касание для появления полночноэранной карты
        val frameLayout = view.findViewById<FrameLayout>(R.id.frame_layout)
        // A tap on the map and a click on the frame both lead to the same full-screen start.
        mapView.map.addInputListener(this)
        frameLayout.setOnClickListener { startYandexMapFullFragment() }

        // With every gesture off, the map stays a fixed preview of the branch location.
        setMapEnable()
    }

    private fun setMapEnable() {
        mapView.map.apply {
            isScrollGesturesEnabled = false // Перемещение
            isZoomGesturesEnabled = false // Масштаб
            isRotateGesturesEnabled = false // Поворот карты
            isTiltGesturesEnabled = false // наклон
        }
    }

    private fun initDate(view: View) {
        if (mClinicId <= -1) {
            throw RuntimeException("Невозможно получить данные для клиники с id $mClinicId")
        }
        if (mBranchId <= -1) {
            throw RuntimeException("Невозможно получить данные для филиала с id $mBranchId")
        }
        val branch: BranchDataModel = DBHelper(view.context).ReadClinicBranch(mClinicId, mBranchId)

        // A zero coordinate counts as missing. A branch at latitude or longitude 0.0 gets no
        // camera move and no pin, so the map keeps its default view.
        if (branch.latitude != 0.0 && branch.longitude != 0.0) {
            // Zoom 15 with azimuth and tilt both 0 centres the camera straight down on the branch.
            mapView.map.move(CameraPosition(Point(branch.latitude, branch.longitude), 15f, 0f, 0f))
            val imageProvider = ImageProvider.fromResource(requireContext(), R.drawable.pin_for_map)
            mapView.map.mapObjects.addPlacemark(
                Point(branch.latitude, branch.longitude),
                imageProvider, IconStyle().apply { scale = 0.45f }
            )
        }
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
        MapKitFactory.getInstance().onStart()
    }

    override fun onStop() {
        // The view and MapKit are stopped in reverse order of onStart, and both before the base
        // class stops.
        mapView.onStop()
        MapKitFactory.getInstance().onStop()
        super.onStop()
    }

    private fun startYandexMapFullFragment() {
        if (mStartYandexFragment == null) return
        mStartYandexFragment!!.startFullFragment()
    }

    override fun onMapTap(map: Map, point: Point) {
        startYandexMapFullFragment()
    }

    override fun onMapLongTap(map: Map, point: Point) {
        println()
    }
}
