package unnamed;

/**
 * The surveys a project can be taken from.
 */
public enum SurveyType {
	MY_SURVEY
}
