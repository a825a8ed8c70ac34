/*
 * Provides methods marked with @LogAction that return their argument unchanged or rethrow the
 * given exception, so the tests control exactly which object, if any, the logging sees after each
 * call.
 */
package it.dalsatra.pglog;

import com.fasterxml.jackson.annotation.JsonInclude;

import it.dalsatra.pglog.models.ActionType;
import it.dalsatra.pglog.models.LogAction;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.stereotype.Service;

/** A caller's bean for the tests, found by the application's component scan. */
@Service
public class ItemService {

    @Getter
    @AllArgsConstructor
    public static class Item {
        private Object id;
        private String name;
        /**
         * Left out of the JSON when null, which is why expected states in the tests have no note
         * key.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        private String note;
    }

    @LogAction(actionType = ActionType.CREATE)
    public Object create(Object item) { return item; }

    @LogAction(actionType = ActionType.UPDATE)
    public Object update(Object item) { return item; }

    @LogAction(actionType = ActionType.DELETE)
    public Object delete(Object item) { return item; }

    @LogAction(actionType = ActionType.CREATE)
    public Object fail(RuntimeException e) { throw e; }
}
