/*
 * Builds chart option JSON for DXA scans and models one scan record (age, date, hip and back
 * T-scores, scanner, CPR) as a Gson-mapped backend model. hipChart and backChart call chart, which
 * loads every stored DXAScanning whose cpr equals the current user's CPR. It then assembles one
 * string by concatenation from helper strings: scan points from tScoreData, axis ticks from
 * bmdRange, titles from bodyPart and tScoreName, the band boundary from redScale and two reference
 * curves from normalValues. The sex-dependent parts read the current user's CPR, not this record's
 * fields, so a current user with a CPR must exist before any chart is read.
 */
package dk.pridenex.model

import bridavo.BackendModel
import com.google.gson.annotations.SerializedName
import dk.pridenex.sugarcipherlib.SugarRecord
import java.util.Arrays
import java.util.Date

/**
 * Fields carry Gson keys and are also what SugarRecord.find filters on, so the chart query matches
 * on the cpr field.
 */
class DXAScanning : BackendModel() {

	/**
	 * Becomes the x value of each plotted point; the x-axis spans 20 to 85.
	 */
	@SerializedName("age_at_scanning") var ageAtScanning = 0
	/**
	 * Nullable and not read by any chart code here.
	 */
	@SerializedName("scanned_at") var scannedAt: Date? = null
	/**
	 * Plotted on the second y-axis, whose range is -5 to 2, when the back chart is built.
	 */
	@SerializedName("t_score_back") var tScoreBack = 0.0
	@SerializedName("t_score_hip") var tScoreHip = 0.0
	@SerializedName("scanned_by") var scannedBy = ""
	/**
	 * The chart query compares this field with the current user's CPR; a record left at "" matches
	 * only a user whose CPR is also "".
	 */
	@SerializedName("cpr") var cpr = ""


	/**
	 * A computed getter, so every read runs a new database query and rebuilds the whole string;
	 * nothing is cached.
	 */
	val hipChart get() = chart("hip")

	val backChart get() = chart("back")

	// A CPR number ending in an even digit belongs to a woman
	private fun isFemale(): Boolean {
		// This reads the current user's CPR, not this record's, into a local value. Char.toInt()
		// gives the character code, not the digit, but digit codes keep the digit's parity ('0' is
		// 48), so the test still works. An empty CPR throws.
		val cpr = User.Factory.getCurrent().currentCpr
		return cpr[cpr.length - 1].toInt() % 2 == 0
	}

	/**
	 * Each scan becomes an "[age, score]" pair and the pairs are wrapped again, e.g. ages 60 and
	 * 65 with hip scores -1.8 and -2.1 give "[[60, -1.8], [65, -2.1]]". No scans gives "[]".
	 */
	private fun tScoreData(type: String, scans: Array<DXAScanning>): String {
		val data = ArrayList<String>()
		for (scan in scans) {
			// Any type other than "hip" takes the back score, so only "hip" and "back" are told
			// apart here.
			data.add(Arrays.toString(arrayOf(scan.ageAtScanning, if (type == "hip") scan.tScoreHip else scan.tScoreBack)))
		}
		// The elements are already strings, so Arrays.toString inserts them unquoted and the
		// result reads as a nested JSON array.
		return Arrays.toString(data.toTypedArray())
	}

	/**
	 * Eight ticks 0.12 apart, from 0.38 to 1.22; 1.10 prints as "1.1".
	 */
	private fun bmdRangeHip(): String {
		return Arrays.toString(doubleArrayOf(0.38, 0.5, 0.62, 0.74, 0.86, 0.98, 1.10, 1.22))
	}

	/**
	 * Eight ticks 0.12 apart, from 0.58 to 1.42.
	 */
	private fun bmdRangeBack(): String {
		return Arrays.toString(doubleArrayOf(0.58, 0.7, 0.82, 0.94, 1.06, 1.18, 1.3, 1.42))
	}

	/**
	 * Eight ticks 0.2 apart, from 0.2 to 1.6.
	 */
	private fun bmdDefaultRange(): String {
		return Arrays.toString(doubleArrayOf(0.2, 0.4, 0.6, 0.8, 1.0, 1.2, 1.4, 1.6))
	}

	/**
	 * Used as the tick positions of the first (BMD) y-axis; an unknown type falls back to the
	 * default range instead of failing.
	 */
	private fun bmdRange(type: String): String {
		return when (type) {
			"hip" -> bmdRangeHip()
			"back" -> bmdRangeBack()
			else -> bmdDefaultRange()
		}
	}

	// Upper ("plus") or lower ("minus") reference curve of BMD by age, per sex and body part
	private fun normalValues(type: String, operator: String): String {
		// Each branch returns 14 "[age, value]" pairs on the same grid as the x-axis, ages 20 to
		// 85 in steps of 5, so the curves span the whole axis.
		if (isFemale()) {
			when (type) {
				"back" -> when (operator) {
					"plus" -> return Arrays.toString(arrayOf(Arrays.toString(arrayOf(20, 1.2000000000000002)),
							Arrays.toString(arrayOf(25, 1.1500000000000001)), Arrays.toString(arrayOf(30, 1.157)),
							Arrays.toString(arrayOf(35, 1.151)), Arrays.toString(arrayOf(40, 1.1340000000000001)),
							Arrays.toString(arrayOf(45, 1.109)), Arrays.toString(arrayOf(50, 1.077)),
							Arrays.toString(arrayOf(55, 1.04)), Arrays.toString(arrayOf(60, 1.002)),
							Arrays.toString(arrayOf(65, 0.964)), Arrays.toString(arrayOf(70, 0.9249999999999999)),
							Arrays.toString(arrayOf(75, 0.894)), Arrays.toString(arrayOf(80, 0.862)),
							Arrays.toString(arrayOf(85, 0.841))))
					"minus" -> return Arrays.toString(arrayOf(Arrays.toString(arrayOf(20, 0.9800000000000001)),
							Arrays.toString(arrayOf(25, 0.93)), Arrays.toString(arrayOf(30, 0.9369999999999999)),
							Arrays.toString(arrayOf(35, 0.9309999999999999)), Arrays.toString(arrayOf(40, 0.914)),
							Arrays.toString(arrayOf(45, 0.889)), Arrays.toString(arrayOf(50, 0.857)),
							Arrays.toString(arrayOf(55, 0.8200000000000001)), Arrays.toString(arrayOf(60, 0.782)),
							Arrays.toString(arrayOf(65, 0.744)), Arrays.toString(arrayOf(70, 0.705)),
							Arrays.toString(arrayOf(75, 0.674)), Arrays.toString(arrayOf(80, 0.642)),
							Arrays.toString(arrayOf(85, 0.621))))
				}
				"hip" -> when (operator) {
					"plus" -> return Arrays.toString(arrayOf(Arrays.toString(arrayOf(20, 1.064)),
							Arrays.toString(arrayOf(25, 1.061)), Arrays.toString(arrayOf(30, 1.0550000000000002)),
							Arrays.toString(arrayOf(35, 1.0550000000000002)), Arrays.toString(arrayOf(40, 1.044)),
							Arrays.toString(arrayOf(45, 1.029)), Arrays.toString(arrayOf(50, 1.008)),
							Arrays.toString(arrayOf(55, 0.982)), Arrays.toString(arrayOf(60, 0.949)),
							Arrays.toString(arrayOf(65, 0.915)), Arrays.toString(arrayOf(70, 0.881)),
							Arrays.toString(arrayOf(75, 0.847)), Arrays.toString(arrayOf(80, 0.813)),
							Arrays.toString(arrayOf(85, 0.779))))
					"minus" -> return Arrays.toString(arrayOf(Arrays.toString(arrayOf(20, 0.82)),
							Arrays.toString(arrayOf(25, 0.817)), Arrays.toString(arrayOf(30, 0.811)),
							Arrays.toString(arrayOf(35, 0.811)), Arrays.toString(arrayOf(40, 0.8)),
							Arrays.toString(arrayOf(45, 0.785)), Arrays.toString(arrayOf(50, 0.764)),
							Arrays.toString(arrayOf(55, 0.738)), Arrays.toString(arrayOf(60, 0.705)),
							Arrays.toString(arrayOf(65, 0.671)), Arrays.toString(arrayOf(70, 0.637)),
							Arrays.toString(arrayOf(75, 0.603)), Arrays.toString(arrayOf(80, 0.569)),
							Arrays.toString(arrayOf(85, 0.535))))
				}
			}
		} else {
			// Same shape as the female tables; several consecutive ages repeat the same value,
			// giving flat steps in the drawn curve.
			when (type) {
				"back" -> when (operator) {
					"plus" -> return Arrays.toString(arrayOf(Arrays.toString(arrayOf(20, 1.2269999999999999)),
							Arrays.toString(arrayOf(25, 1.2269999999999999)), Arrays.toString(arrayOf(30, 1.2269999999999999)),
							Arrays.toString(arrayOf(35, 1.2269999999999999)), Arrays.toString(arrayOf(40, 1.2040000000000002)),
							Arrays.toString(arrayOf(45, 1.2040000000000002)), Arrays.toString(arrayOf(50, 1.189)),
							Arrays.toString(arrayOf(55, 1.174)), Arrays.toString(arrayOf(60, 1.1589999999999998)),
							Arrays.toString(arrayOf(65, 1.1440000000000001)), Arrays.toString(arrayOf(70, 1.129)),
							Arrays.toString(arrayOf(75, 1.1139999999999999)), Arrays.toString(arrayOf(80, 1.099)),
							Arrays.toString(arrayOf(85, 1.083))))
					"minus" -> return Arrays.toString(arrayOf(Arrays.toString(arrayOf(20, 0.955)),
							Arrays.toString(arrayOf(25, 0.955)), Arrays.toString(arrayOf(30, 0.955)),
							Arrays.toString(arrayOf(35, 0.955)), Arrays.toString(arrayOf(40, 0.932)),
							Arrays.toString(arrayOf(45, 0.932)), Arrays.toString(arrayOf(50, 0.9169999999999999)),
							Arrays.toString(arrayOf(55, 0.902)), Arrays.toString(arrayOf(60, 0.8869999999999999)),
							Arrays.toString(arrayOf(65, 0.872)), Arrays.toString(arrayOf(70, 0.857)),
							Arrays.toString(arrayOf(75, 0.842)), Arrays.toString(arrayOf(80, 0.827)),
							Arrays.toString(arrayOf(85, 0.8109999999999999))))
				}

				"hip" -> when (operator) {
					"plus" -> return Arrays.toString(arrayOf(Arrays.toString(arrayOf(20, 1.184)),
							Arrays.toString(arrayOf(25, 1.184)), Arrays.toString(arrayOf(30, 1.165)),
							Arrays.toString(arrayOf(35, 1.165)), Arrays.toString(arrayOf(40, 1.146)),
							Arrays.toString(arrayOf(45, 1.146)), Arrays.toString(arrayOf(50, 1.126)),
							Arrays.toString(arrayOf(55, 1.126)), Arrays.toString(arrayOf(60, 1.1079999999999999)),
							Arrays.toString(arrayOf(65, 1.1079999999999999)), Arrays.toString(arrayOf(70, 1.061)),
							Arrays.toString(arrayOf(75, 1.061)), Arrays.toString(arrayOf(80, 0.993)),
							Arrays.toString(arrayOf(85, 0.993))))
					"minus" -> return Arrays.toString(arrayOf(Arrays.toString(arrayOf(20, 0.8819999999999999)),
							Arrays.toString(arrayOf(25, 0.8819999999999999)), Arrays.toString(arrayOf(30, 0.863)),
							Arrays.toString(arrayOf(35, 0.863)), Arrays.toString(arrayOf(40, 0.844)),
							Arrays.toString(arrayOf(45, 0.844)), Arrays.toString(arrayOf(50, 0.824)),
							Arrays.toString(arrayOf(55, 0.824)), Arrays.toString(arrayOf(60, 0.8059999999999999)),
							Arrays.toString(arrayOf(65, 0.8059999999999999)), Arrays.toString(arrayOf(70, 0.759)),
							Arrays.toString(arrayOf(75, 0.759)), Arrays.toString(arrayOf(80, 0.691)),
							Arrays.toString(arrayOf(85, 0.691))))
				}
			}
		}
		// Reached when type or operator matches no branch, because the inner whens have no else;
		// the caller then inserts an empty value after "data".
		return ""
	}

	/**
	 * Chart title for the type; unknown types yield an empty title.
	 */
	private fun bodyPart(type: String): String {
		return when (type) {
			"hip" -> "DXA skanninger for hofte"
			"back" -> "DXA skanninger for lænd"
			else -> ""
		}
	}

	/**
	 * Scatter series name, which the tooltip header shows via {series.name}.
	 */
	private fun tScoreName(type: String): String {
		return when (type) {
			"hip" -> "T-score Hofte"
			"back" -> "T-score Lænd"
			else -> ""
		}
	}

	/**
	 * Calling this on any instance gives the same result for the same current user, because the
	 * query and sex checks ignore this object's fields.
	 */
	private fun chart(type: String): String {
		// Loads every matching row on each call; the order of points follows the query result.
		val scans = SugarRecord.find(DXAScanning::class.java, "cpr = ?", User.Factory.getCurrent().currentCpr).toTypedArray()
		// The first y-axis entry is BMD with fixed tick positions and the second is the T-score
		// axis on the opposite side; the scatter series sets "yAxis": 1 to use the second, while
		// the two dashed reference lines use the first.
		return "{\"chart\": {\"alignTicks\": false}," +
				"\"credits\": {\"enabled\": false}," +
				"\"title\": {\"text\": \"" + bodyPart(type) + "\"}," +
				"\"xAxis\": {\"title\": {\"enabled\": true,\"text\": \"Alder (år)\"},\"startOnTick\": true," +
				"\"endOnTick\": true,\"showLastLabel\": true,\"min\": 20,\"max\": 85,\"tickInterval\": 5}," +
				"\"yAxis\": [{\"gridLineWidth\": 0,\"minorGridLineWidth\": 0,\"title\": {\"text\": \"BMD (g/cm2)\"}," +
				"\"tickPositions\": " + bmdRange(type) + "," + "" +
				"\"plotBands\": [" +
				"{\"from\": -1,\"to\": 2,\"color\": \"#99FF99\",\"label\": {\"text\": \"Normal\",\"align\": \"left\",\"y\": -50}}," +
				"{\"from\": -1,\"to\": " + redScale() + ",\"color\": \"#FFFF99\",\"label\": {\"text\": \"Osteoperia\",\"align\": \"left\",\"y\": 25} }," +
				"{\"from\": " + redScale() + ",\"to\": -5,\"color\": \"FF9999\",\"label\": {\"text\": \"Osteoporose\",\"align\": \"left\",\"y\": 40}}]}," +


				"{\"gridLineWidth\": 0,\"minorGridLineWidth\": 0," +
				"\"title\": {\"text\": \"YA T-score\" },\"min\": -5,\"max\": 2,\"tickInterval\": 1," +
				"\"startOnTick\": true,\"endOnTick\": true,\"showLastLabel\": true,\"opposite\": true," +

				"\"plotBands\": [" +
				"{\"from\": -1,\"to\": 2,\"color\": \"#99FF99\",\"label\": {\"text\": \"Normal\",\"align\": \"left\",\"y\": -50}}," +
				"{\"from\": -1,\"to\": " + redScale() + ",\"color\": \"#FFFF99\",\"label\": {\"text\": \"Osteopeni\",\"align\": \"left\",\"y\": 25}}," +
				"{\"from\": " + redScale() + ",\"to\": -5,\"color\": \"#FF9999\",\"label\": {\"text\": \"Osteoporose\",\"align\": \"left\",\"y\": 40}}]}]," +


				"\"plotOptions\": " +
				"{\"scatter\": {\"marker\": {\"radius\": 5,\"states\": {\"hover\": {\"enabled\": true,\"lineColor\": \"rgb(100,100,100)\"}}}," +
				"\"tooltip\": {\"headerFormat\": \"<b>{series.name}</b><br>\"," +
				"\"pointFormat\": \"{point.x} Alder (år), {point.y} " + (if (type == "back") "T-score lænd" else "T-score hofte") + "\"}}}," +


				"\"series\": [" +
				"{" +

				"\"type\": \"scatter\"," +
				"\"showInLegend\": false," +

				"\"name\": \"" + tScoreName(type) + "\"," +
				"\"color\": \"#000000\"," +

				"\"data\": " + tScoreData(type, scans) + "," +

				"\"yAxis\": 1" +
				"}," +


				"{\"type\": \"line\",\"showInLegend\": false," +
				"\"data\": " + normalValues(type, "plus") + "," +
				"\"marker\": {\"enabled\": false}," +
				"\"enableMouseTracking\": false," +
				"\"dashStyle\": \"shortdash\"," +
				"\"color\": \"#000000\"" +
				"}, " +

				"{" +
				"\"type\": \"line\"," +
				"\"showInLegend\": false," +
				"\"data\": " + normalValues(type, "minus") + "," +
				"\"enableMouseTracking\": false," +
				"\"marker\": {\"enabled\": false}," +
				"\"dashStyle\": \"shortdash\"," +

				"\"color\": \"#000000\"" +
				"}]}"

	}

	/**
	 * The boundary between the middle and lowest plot bands; it is called four times per chart,
	 * each re-reading the current user's CPR.
	 */
	private fun redScale(): Double = if (isFemale()) -2.5 else -2.7

	/**
	 * Fixed names handed to BackendModel for this type; they do not depend on instance state.
	 */
	override fun server_name(): String {
		return "dxa_scanning"
	}

	override fun url_path(): String {
		return "v10/dxa_scannings"
	}

}
