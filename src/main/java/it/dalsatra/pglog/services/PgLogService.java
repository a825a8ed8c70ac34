package it.dalsatra.pglog.services;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import it.dalsatra.pglog.entities.PG_log;
import it.dalsatra.pglog.models.ActionType;
import it.dalsatra.pglog.repositories.PgLogRepository;
import it.dalsatra.pglog.utils.Singleid;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Servizio core per la generazione e la persistenza dei record di audit log.
 * Questa classe esegue la logica di business per gli aspetti di auditing,
 * inclusa la serializzazione degli stati e il calcolo delle differenze.
 */
@Service
public class PgLogService {

    /** Repository per l'accesso ai dati del log. */
    @Autowired
    private PgLogRepository pgLogRepository;

    /** Utility per la manipolazione dei dati JSON. */
    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Metodo principale transazionale per salvare un record di log dopo
     * il completamento di un'operazione CRUD. Determina lo stato precedente e calcola le differenze.
     *
     * @param actionType Il tipo di operazione (CREATE, UPDATE, DELETE).
     * @param entityAfter L'oggetto risultante (stato finale) dell'operazione.
     * @param resourceId L'ID (Long) della risorsa interessata.
     */
    @Transactional
    public void saveFinalLog(ActionType actionType, Object entityAfter, Long resourceId) {

        // Together with resourceType, this string is the key the UPDATE lookup matches on. Every
        // id-less instance of a class shares "-1".
        String resourceIdStr = (resourceId != null) ? resourceId.toString() : "-1";
        String resourceType = (entityAfter != null) ? entityAfter.getClass().getName() : "N/A";

        String afterJson = serializeEntity(entityAfter);
        String finalDetailBefore = null;
        String finalDetailDiff = null;

        // Only UPDATE fills detailBefore and detailDiff. CREATE and DELETE leave both null.
        if (actionType == ActionType.UPDATE) {
            List<PG_log> latestLog = pgLogRepository.findLatestLogByResourceId(resourceType, resourceIdStr);

            if (latestLog != null && !latestLog.isEmpty()) {
                // The before state is the last state this service recorded for the same class and
                // id, not a fresh read. Rows with equal actionDate come back in no fixed order.
                finalDetailBefore = latestLog.get(0).getDetailAfter();
            } else {
                // With no earlier log, the diff walks no fields and yields "{}".
                finalDetailBefore = "{}";
            }

            finalDetailDiff = calculateJsonDiff(finalDetailBefore, afterJson);
        }

        PG_log log = new PG_log();
        // The id has no generated value, so it must be set before save.
        log.setId(Singleid.getId());
        log.setActionType(actionType);
        log.setResourceType(resourceType);
        log.setResourceId(resourceIdStr);
        // Taken after the target has returned, and used for the descending order of the lookup.
        log.setActionDate(new Date());
        log.setDetailAfter(afterJson);
        log.setDetailBefore(finalDetailBefore);
        log.setDetailDiff(finalDetailDiff);

        pgLogRepository.save(log);
    }

    /**
     * Serializza l'oggetto in una stringa JSON; in caso di errore restituisce "{}".
     *
     * @param entity L'oggetto da serializzare.
     * @return La rappresentazione JSON come stringa.
     */
    private String serializeEntity(Object entity) {
        try {
            return objectMapper.writeValueAsString(entity);
        } catch (Exception e) {
            // A "{}" after state makes a later diff against it report nothing.
            return "{}";
        }
    }




    /**
     * Calcola la differenza tra due stati serializzati JSON.
     * Restituisce un JSON dove la chiave è il campo modificato e il valore
     * contiene i valori 'from' e 'to'.
     *
     * @param beforeJson Stato precedente serializzato in JSON.
     * @param afterJson Stato successivo serializzato in JSON.
     * @return La stringa JSON contenente solo i campi che sono cambiati.
     */
    private String calculateJsonDiff(String beforeJson, String afterJson) {
        try {
            JsonNode beforeNode = objectMapper.readTree(beforeJson);
            JsonNode afterNode = objectMapper.readTree(afterJson);

            ObjectNode diffNode = objectMapper.createObjectNode();

            // Only fields of the before state are compared. Example: before {"n":"a","q":1} and
            // after {"n":"b","q":1,"x":2} give {"n":{"from":"a","to":"b"}}, and the added "x" is
            // not reported.
            Iterator<Map.Entry<String, JsonNode>> fields = beforeNode.fields();

            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> entry = fields.next();
                String fieldName = entry.getKey();
                JsonNode beforeValue = entry.getValue();

                JsonNode afterValue = afterNode.get(fieldName);

                // A field absent from after is skipped, but an explicit JSON null is a NullNode
                // and is reported as a change.
                if (afterValue != null && !beforeValue.equals(afterValue)) {
                    ObjectNode change = objectMapper.createObjectNode();
                    change.set("from", beforeValue);
                    change.set("to", afterValue);
                    diffNode.set(fieldName, change);
                }
            }

            if (diffNode.isEmpty()) {
                return "{}";
            }

            return diffNode.toString();

        } catch (Exception e) {

            System.err.println("\u274c Errore critico nel calcolo del Diff: " + e.getMessage());

            // Parse failures are stored in detailDiff instead of thrown, so the log row is still
            // saved.
            return "{\"error\": \"Diff calculation failed due to JSON parsing error\"}";
        }
    }
}
