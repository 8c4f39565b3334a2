/*
 * Static helpers that turn the pen SDK's data objects into the record and event types the service
 * hands to its clients. No state is kept between calls, and every method reads its source argument
 * without a null check. The ink conversions nest: toPage converts each stroke through toStroke,
 * which converts each point through toCoordinate. toStrokeEvent and toPageEvent reuse toStroke and
 * toPage. The event converters map enum types through their numeric codes, so the matching SDK and
 * service enums have to agree on those codes.
 */
package com.belravan.android.sdk.service;

import com.belravan.android.sdk.data.ink.PageData;
import com.belravan.android.sdk.data.ink.StrokeData;
import com.belravan.android.sdk.event.ArchiveEventData;
import com.belravan.android.sdk.event.ButtonEventData;
import com.belravan.android.sdk.event.QueryEndData;
import com.belravan.android.sdk.event.StrokeEventData;
import com.belravan.android.sdk.data.primitives.PointData;
import com.belravan.android.sdk.data.primitives.TimeRangeData;
import com.belravan.android.sdk.events.PageAddressEvent;
import com.belravan.android.sdk.response.TransportCode;
import com.belravan.android.sdk.session.device.PenSettings;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.android.sdkservice.lsdatastore.customtypes.Coordinate;
import com.belravan.android.sdkservice.lsdatastore.customtypes.TimeRange;
import com.belravan.android.sdkservice.lsdatastore.data.DataStroke;
import com.belravan.android.sdkservice.lsdatastore.data.Page;
import com.belravan.android.sdkservice.lsdatastore.data.Stroke;
import com.belravan.android.sdkservice.lsdatastore.data.events.ArchiveEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.ButtonEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.DataQueryEndEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.EventType;
import com.belravan.android.sdkservice.lsdatastore.data.events.PageEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.StrokeEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.VESButtonType;
import com.belravan.android.sdkservice.transport.LSTransportType;

import java.util.HashSet;
import java.util.Set;

/**
 * This is a class that holds static methods to convert pen sdk data object into
 * parcelable object to be sent to service client
 */
public class DataConverter {

	private static final String logTag = DataConverter.class.getName();

	/**
	 * Copies the pen settings field by field. The pen name is used twice: once as the record's
	 * constructor name and once as its label.
	 */
	public static LSDeviceRecord toDeviceRecord(PenSettings source) {
		LSDeviceRecord result = new LSDeviceRecord(source.getId(), source.getName());
		result.setLabel(source.getName());
		result.setFirmware(source.getFirmware());
		result.setInPairingMode(source.isInPairingMode());
		result.setNeedPinCode(source.isNeedPinCode());
		result.setManufacturer(source.getManufacturer());
		result.setModelNumber(source.getModelNumber());
		result.setModel(source.getModel());
		result.setPaired(source.isPaired());
		result.setSerialNumber(source.getSerialNumber());
		result.setType(source.getType());

		return result;
	}

	/**
	 * Builds the page from its page and book ids, then converts every stroke.
	 */
	public static Page toPage(PageData source) {
		Page result = new Page(source.getPageId(), source.getBookId());

		// The strokes go into a HashSet, so their order is lost, and strokes that Stroke's equals
		// treats as equal are stored only once.
		Set<Stroke> strokeSet = new HashSet<Stroke>();
		for (StrokeData stroke : source.getStrokes()) {
			strokeSet.add(toStroke(stroke));
		}

		result.setStrokeSet(strokeSet);
		TimeRangeData sourceTimeRange = source.getTimeRange();

		// The source range holds a start and an end, but the result holds a start and a length.
		// For example, start 1000 and end 1600 become TimeRange(1000, 600). When the source has no
		// range, no range is set on the page.
		if (sourceTimeRange != null) {
			TimeRange resultTimeRange = new TimeRange(sourceTimeRange.getStart(),
													sourceTimeRange.getEnd() - sourceTimeRange.getStart());

			result.setTimeRange(resultTimeRange);
		}

		return result;
	}

	/**
	 * Copies the x and y values and the point's time into a new Coordinate.
	 */
	public static Coordinate toCoordinate(PointData source) {
		Coordinate result = new Coordinate();
		result.set(source.x, source.y);
		result.setTime(source.getTime());

		return result;
	}

	/**
	 * Creates a DataStroke carrying the page address and the live flag, then adds the converted
	 * points in the order the source returns them.
	 */
	public static Stroke toStroke(StrokeData source) {
		Stroke result = new DataStroke(source.getPageAddress(),
										source.isLive());
		for (PointData point : source.getPoints()) {
			result.addCoordinate(toCoordinate(point));
		}

		return result;
	}

	/**
	 * The stroke and the archive page are converted separately. The result holds both the stroke
	 * and the page built from the event's archive.
	 */
	public static StrokeEvent toStrokeEvent(StrokeEventData source) {

		Stroke stroke = toStroke(source.getStrokeData());

		StrokeEvent result = new StrokeEvent(stroke);

		result.setEventTimestamp(source.getTimestamp());
		// The event type is mapped by its numeric code, not by name.
		result.setEventType(EventType.fromCode(source.getType().getCode()));
		result.setEventData(source.getData());
		result.setPage(toPage(source.getArchive()));

		return result;
	}

	/**
	 * The button type and the event type are both mapped by their integer codes. The uuid and
	 * additional data arrays are passed on as they are.
	 */
	public static ButtonEvent toButtonEvent(ButtonEventData source) {
		ButtonEvent result;
		byte[] uuid = source.getUuid();
		VESButtonType button = VESButtonType.fromInt(source.getButtonType().getCode());
		byte[] additionalData = source.getAdata();
		long pageAddress = source.getPressure();
		boolean isLive = source.isDown();
		result = new ButtonEvent(button, pageAddress, uuid, additionalData, isLive);
		result.setEventTimestamp(source.getTimestamp());
		result.setEventType(EventType.fromCode(source.getType().getCode()));
		result.setEventData(source.getData());

		return result;
	}

	/**
	 * Wraps the archive page in a PageEvent and copies the timestamp, data and type code. It
	 * returns null only when toPage gives null.
	 */
	public static PageEvent toPageEvent(PageAddressEvent source) {
		PageEvent result;

		Page page = toPage(source.getArchive());

		if (page == null) {
			result = null;
		} else {
			result = new PageEvent(page);
			result.setEventTimestamp(source.getTimestamp());
			result.setEventData(source.getData());
			result.setEventType(EventType.fromCode(source.getType().getCode()));
		}

		return result;
	}

	/**
	 * Maps the transport through its numeric code.
	 */
	public static LSTransportType toTransportType(TransportCode source) {
		LSTransportType result = LSTransportType.fromCode(source.getCode());

		return result;
	}

	/**
	 * Only the source's timestamp is carried into the end event.
	 */
	public static DataQueryEndEvent toDataQueryEndEvent(QueryEndData source) {
		DataQueryEndEvent result = new DataQueryEndEvent(source.getTimestamp());

		return result;
	}

	/**
	 * Copies the archive's guid, copy index, counter, live flag and timestamp, then attaches the
	 * event data.
	 */
	public static ArchiveEvent toArchiveEvent(ArchiveEventData source) {

		long timestamp = source.getTimestamp();
		String name = source.getGuid();
		int copyIndex = source.getCopyIndex();
		int counter = source.getCounter();
		boolean isLive = source.isLive();

		ArchiveEvent result = new ArchiveEvent(timestamp, name, copyIndex, counter, isLive);
		result.setEventData(source.getData());

		return result;
	}
}
