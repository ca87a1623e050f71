/*
 * Indexes visibility rules by the field ids they mention and turns each rule into a JavaScript
 * expression whose result hides or shows its target field. putVisibilityRule files a rule under
 * every UUID it contains, or queues the rule at once when it contains none. valueChanged
 * translates again every rule that mentions the changed field. Translation resolves @-marked ids,
 * INCLUDE(S) and SUM terms, and the remaining UUIDs into field values from Questionnaire. It then
 * rewrites the operators and inserts the stored age and gender before handing the string to the
 * shared EvaluationQueue.
 */
package pridenex.dk.mwsurveybuilder.models.visibility_rules

import android.content.Context
import android.util.Log
import java.util.regex.Matcher
import java.util.regex.Pattern
import pridenex.dk.mwsurveybuilder.models.Questionnaire
import pridenex.dk.mwsurveybuilder.models.field.listeners.OnValueChangedListener

object VisibilityRule : OnValueChangedListener {
    /**
     * Matches lowercase hex UUIDs only, in one capturing group, so groupCount is 1.
     */
    private const val UUID_REGEX = "(\\b[0-9a-f]{8}\\b-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-\\b[0-9a-f]{12}\\b)"

    var context: Context? = null
    /**
     * Age and gender are read only when a rule is translated, so setting them re-runs nothing
     * until evaluateVisibilityRules or a value change.
     */
    private var age = 0
    private var gender = 0
    val visibilityRuleListeners: HashMap<String, VisibilityRuleListener> = HashMap()
    private val evaluationQueue = EvaluationQueue()

    /**
     * Maps a source field id to each target id whose rule mentions it, and each target to its raw
     * rule strings.
     */
    val visibilityRules: HashMap<String, HashMap<String, ArrayList<String>>> = HashMap()

    fun getAge(): Int {
        return age
    }

    fun setAge(age: Int) {
        this.age = age
    }

    fun getGender(): Int {
        return gender
    }

    fun setGender(gender: Int) {
        this.gender = gender
    }

    override fun valueChanged(id: String) {
        // Each rule is queued under its target id, not under the changed source id.
        visibilityRules[id]?.forEach { (outerHashId, outerVisibilityRule) ->
            outerVisibilityRule.forEach { visibilityRule ->
                matchRule(runRegex(replaceVisibilityRuleWithValue(visibilityRule), age, gender), outerHashId)
            }
        }
    }

    fun putVisibilityRule(id: String, visibilityRule: String) {
        var handledId = false
        val uuidPattern: Pattern = Pattern.compile(UUID_REGEX)
        val matcher: Matcher = uuidPattern.matcher(visibilityRule)

        // Each occurrence adds the rule again, so a rule that mentions the same UUID twice is
        // stored twice under that source.
        while (matcher.find()) {
            for (i in 1..matcher.groupCount()) {
                val visibilitySourceId = matcher.group(i)
                handledId = true
                if (visibilityRules[visibilitySourceId] == null) {
                    visibilityRules[visibilitySourceId] = hashMapOf(id to ArrayList<String>())
                } else if (visibilityRules[visibilitySourceId]!![id] == null) {
                    visibilityRules[visibilitySourceId]!![id] = ArrayList()
                }
                visibilityRules[visibilitySourceId]!![id]!!.add(visibilityRule)
            }
        }

        /**
         * A rule that refers to no field id is evaluated right away
         */
        if (!handledId) {
            val evalString = runRegex(replaceVisibilityRuleWithValue(visibilityRule), age, gender)
            matchRule(evalString, id)
        }
    }

    fun evaluateVisibilityRules() {
        // Every target is queued once per source its rules mention, but the queue keeps only the
        // latest expression for each target.
        visibilityRules.keys.forEach { key ->
            valueChanged(key)
        }
    }

    private fun replaceVisibilityRuleWithValue(visibilityRule: String): String {
        // Order matters: @ marks must go before INCLUDE(S) can read a bare id, and INCLUDE(S) and
        // SUM must run before the UUID pass replaces their ids with values.
        val idReplacement = replaceIncludes(replaceVisibilityRuleWithId(visibilityRule))

        var stringReplacement = replaceSum(idReplacement)

        val uuidPattern: Pattern = Pattern.compile(UUID_REGEX)
        val matcher: Matcher = uuidPattern.matcher(stringReplacement)
        while (matcher.find()) {
            for (i in 1..matcher.groupCount()) {
                val visibilityId = matcher.group(i)
                val value = Questionnaire.getFieldValue(visibilityId)
                // String.replace swaps every occurrence for the field's last value; values [2, 5]
                // turn "S=1" into "5=1", and an empty list gives "null".
                stringReplacement = stringReplacement.replace(matcher.group(i), value.lastOrNull().toString())
            }
        }

        return stringReplacement
    }

    private fun replaceIncludes(input: String): String {
        var output = input
        val includePattern = Pattern.compile("INCLUDES\\?\\((.+?),(.+?)\\)")
        val includeMatcher = includePattern.matcher(output)
        Log.d("INPUT", output)
        // The pattern is INCLUDE with an optional S; "INCLUDES(S,3)" becomes "true" when field S's
        // values contain 3. The second argument must parse with toInt exactly as written.
        while (includeMatcher.find()) {
            val visibilityId = includeMatcher.group(1)
            val testValue = includeMatcher.group(2)
            val values = Questionnaire.getFieldValue(visibilityId)
            Log.d("VALUES", values.toString())
            output = includeMatcher.replaceFirst(values.contains(testValue.toInt()).toString())
            // The matcher is reset on the new string because replaceFirst leaves it bound to the
            // old input.
            includeMatcher.reset(output)
        }
        return output
    }

    private fun replaceVisibilityRuleWithId(visibilityRule: String): String {
        val uuidWithMarksPattern: Pattern = Pattern.compile("@(.*?)@")
        val uuidWithMarksMatcher: Matcher = uuidWithMarksPattern.matcher(visibilityRule)
        // The non-greedy match turns "@a@ and @b@" into "a and b".
        return uuidWithMarksMatcher.replaceAll("$1")
    }

    private fun runRegex(input: String, age: Int, gender: Int): String {
        return replaceGender(
                replaceAge(
                        replaceAnd(
                                replaceUTF8And(
                                        replaceOr(
                                                replaceEql(input)
                                        )
                                )
                        ),
                        age
                ),
                gender
        )
    }

    private fun replaceEql(input: String): String {
        // "x=1" becomes "x==1", while "<=", ">=" and "!=" stay unchanged; an "=" at the very start
        // or end of the string has no neighbour to match.
        val eqlPattern: Pattern = Pattern.compile("([^<>!])(=)([^=])")
        val eqlMatcher: Matcher = eqlPattern.matcher(input)
        return eqlMatcher.replaceAll("$1==$3")
    }

    private fun replaceOr(input: String): String {
        // Only " or " with spaces on both sides matches, in any letter case.
        val orPattern: Pattern = Pattern.compile(" or ", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val orMatcher: Matcher = orPattern.matcher(input)
        return orMatcher.replaceAll(" || ")
    }

    private fun replaceUTF8And(input: String): String {
        val utf8AndPattern: Pattern = Pattern.compile("u0026u0026")
        val utf8AndMatcher: Matcher = utf8AndPattern.matcher(input)
        return utf8AndMatcher.replaceAll("&&")
    }

    private fun replaceAnd(input: String): String {
        val andPattern: Pattern = Pattern.compile(" and ", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val andMatcher: Matcher = andPattern.matcher(input)
        return andMatcher.replaceAll(" && ")
    }

    private fun replaceAge(input: String, age: Int): String {
        // "AGE" is matched in any case anywhere in the string, not only as a whole word.
        val agePattern: Pattern = Pattern.compile("AGE", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val ageMatcher: Matcher = agePattern.matcher(input)
        return ageMatcher.replaceAll(age.toString())
    }

    private fun replaceGender(input: String, gender: Int): String {
        val genderPattern: Pattern = Pattern.compile("GENDER", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val genderMatcher: Matcher = genderPattern.matcher(input)
        return genderMatcher.replaceAll(gender.toString())
    }

    private fun replaceSum(input: String): String {
        // Only the first SUM term is replaced. SUMV sums the field's values, while SUM or SUMP
        // sums its points; points [1, 2] turn "SUMP(S) > 4" into "3 > 4".
        val sumPattern = Pattern.compile("SUM[V|P]?\\((.+?)\\)")
        val sumMatcher = sumPattern.matcher(input)
        if (sumMatcher.find()) {
            val sumType = sumMatcher.group(0)
            val sumTypeString = if (sumType.contains("SUMV")) {
                "value"
            } else {
                "point"
            }
            val fieldId = sumMatcher.group(1)

            val sum = when {
                sumTypeString == "value" -> Questionnaire.getFieldValue(fieldId).sum()
                sumTypeString == "point" -> Questionnaire.getFieldPoints(fieldId).sum()
                else -> throw IllegalArgumentException("Unknown sum type")
            }
            return sumMatcher.replaceFirst(sum.toString())
        }
        return input
    }

    private fun matchRule(evalString: String, id: String) {
        evaluationQueue.add(id, evalString)
    }
}
