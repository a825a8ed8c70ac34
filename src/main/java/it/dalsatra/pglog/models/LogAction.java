package it.dalsatra.pglog.models;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotazione custom utilizzata per marcare un metodo
 * che necessita di generare un record di log per operazioni CRUD.
 * L'aspetto associato intercetterà l'esecuzione di questo metodo.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LogAction {

    /**
     * Specifica il tipo di azione (CREATE, UPDATE, o DELETE) che deve essere registrata.
     * @return Il valore dell'enum {ActionType}.
     */
    ActionType actionType();
}
