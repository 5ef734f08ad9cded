package unnamed;

public enum SurveyType {
}
