package it.dalsatra.pglog;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Classe principale dell'applicazione Spring Boot.
 * L'annotazione {@code @SpringBootApplication} abilita la configurazione automatica,
 * la scansione dei componenti e la configurazione basata su Java.
 * <p>
 * Utilizza il metodo statico {@code main} per avviare il contesto di Spring
 * tramite {@link SpringApplication#run}.
 */
@SpringBootApplication
public class PglogApplication {

    /**
     * Metodo di avvio principale che delega il controllo al meccanismo
     * di avvio di Spring Boot.
     *
     * @param args Argomenti da riga di comando passati all'applicazione.
     */
    public static void main(String[] args) {
        // Component scanning starts from this class's package, so the aspect, service and
        // repository in its subpackages are registered as beans only while they stay beneath it.
        SpringApplication.run(PglogApplication.class, args);
    }

}
