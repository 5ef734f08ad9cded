package unnamed;

import java.util.List;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonValue;

/**
 * The root of a saved file of camera paths: the version of the format and the chains, each
 * written as the array of its keyframes.
 */
public class TokenNode implements JsonSerializable {

	private static final String VERSION = "version";
	private static final String CHAINS = "chains";

	private int version;
	private final List<Chain> chains;

	public TokenNode(int version, List<Chain> chains) {
		this.version = version;
		this.chains = chains;
	}

	public int getVersion() {
		return version;
	}

	public List<Chain> getChains() {
		return chains;
	}

	@Override
	public boolean writeTo(JsonObjectBuilder builder) {
		JsonArrayBuilder chainArray = Json.createArrayBuilder();
		for (Chain chain : chains) {
			JsonArrayBuilder items = Json.createArrayBuilder();
			for (TransformKeyframe item : chain.getItems()) {
				JsonObjectBuilder itemBuilder = Json.createObjectBuilder();
				item.writeTo(itemBuilder);
				items.add(itemBuilder);
			}
			chainArray.add(items);
		}
		builder.add(VERSION, version).add(CHAINS, chainArray);
		return true;
	}

	@Override
	public boolean readFrom(JsonObject object) {
		if (object == null || !object.containsKey(CHAINS)) {
			return false;
		}
		version = object.getInt(VERSION, version);
		chains.clear();
		for (JsonValue value : object.getJsonArray(CHAINS)) {
			Chain chain = new Chain();
			for (JsonValue item : (JsonArray) value) {
				chain.addItem(new TransformKeyframe((JsonObject) item));
			}
			chains.add(chain);
		}
		return true;
	}
}
