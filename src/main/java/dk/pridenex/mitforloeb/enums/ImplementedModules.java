/*
 * Lists the module names the app treats as implemented and offers a case-insensitive check of
 * whether a given string names one of them.
 */
package dk.pridenex.mitforloeb.enums;

public enum ImplementedModules
{
    MyAccount,
    Contact,
    KnowledgeBase,
    Message,
    MyData,
    MyAppointments,
    InformedConcent,
    JabberVideo,
    MedicinePassport,
    HandedArticle,
    Notes,
    MyRequests,
    BulletinBoard,
    HAE,
    EducationApply,
    EducationCourse,
    NutritionScheme,
    Questionnaire,
    EstimatedDateOfDelivery,
    Osteoporosis,
    SelfInitiatedQuestionnaire,
    AleActivation,
    Health,
    Reminder,
    AudioSessions,
    PatientButton,
    KidneyTransplants,
    PsychGoals,
    DiabetesCards,
    MotivationMessages,
    PeakflowSchemes,
    PatientReported,
    Wearables,
    Rehab,
    DecisionHelper;

    /**
     * Compares the input against each constant's name ignoring case and stops at the first match,
     * so "message" and "MESSAGE" both match Message; a null or unmatched value gives false.
     */
    public static boolean contains(String value)
    {
        boolean containsValue = false;

        for(ImplementedModules module : values())
        {
            if(module.name().equalsIgnoreCase(value))
            {
                containsValue = true;
                break;
            }
        }

        return containsValue;
    }
}
